/*
 * Robolectric tests for PhoneLinkHandler.linkPhoneCredential, each reading the resource the
 * handler last published on getOperation(). They check success, a merge conflict on a credential
 * already tied to another account, failure with nobody signed in, and how a failed or non-phone
 * response is handled. Before each link, the Firebase sign-in state the test needs is set up
 * through FirebaseAuth calls.
 */
package app.auth.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.data.model.State;
import com.firebase.ui.auth.data.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.PhoneAuthCredential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneLinkHandlerTest {

    /**
     * A fresh handler per test, since JUnit makes a new instance of the class for each test
     * method.
     */
    private final PhoneLinkHandler handler = new PhoneLinkHandler((Application) RuntimeEnvironment.getApplication());

    private static IdpResponse phone() {
        // Provider "phone" with a null email, the kind of response the handler links.
        return new IdpResponse.Builder(new User.Builder("phone", null).build()).build();
    }

    private Resource<IdpResponse> result() {
        // Only the latest value is kept, so each check sees the outcome of the last link call.
        return handler.getOperation().getValue();
    }

    @Test
    public void aPhoneResponseIsLinkedToTheSignedInUser() {
        // The user created here is the one the test expects to be signed in when the link runs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("park@example.test", "secret1");
        IdpResponse response = phone();
        handler.linkPhoneCredential(new PhoneAuthCredential(), response);
        assertEquals(State.SUCCESS, result().getState());
        assertSame(response, result().getValue());
    }

    @Test
    public void aCredentialOfAnotherAccountIsAMergeConflict() {
        PhoneAuthCredential credential = new PhoneAuthCredential();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("first@example.test", "secret1");
        // Tying the credential to the first account makes linking it again, under the second
        // account, a collision.
        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("second@example.test", "secret1");

        handler.linkPhoneCredential(credential, phone());
        assertEquals(State.FAILURE, result().getState());
        // The failure must carry the very credential object that was passed in.
        assertSame(credential, ((FirebaseAuthUserCollisionException) result().getException()).getUpdatedCredential());
    }

    @Test
    public void withNobodySignedInTheLinkFails() {
        FirebaseAuth.getInstance().signOut();
        handler.linkPhoneCredential(new PhoneAuthCredential(), phone());
        assertEquals(State.FAILURE, result().getState());
        assertEquals("No user is signed in", result().getException().getMessage());
    }

    @Test
    public void aFailedResponseIsReportedAndOtherProvidersAreRefused() {
        Exception error = new Exception("cancelled");
        // A response built from an exception is reported as that same exception object.
        handler.linkPhoneCredential(new PhoneAuthCredential(), IdpResponse.from(error));
        assertSame(error, result().getException());

        IdpResponse google = new IdpResponse.Builder(new User.Builder("google.com", "a@example.test").build()).build();
        // A non-phone provider is refused by a thrown exception, not by a failure resource.
        assertThrows(IllegalStateException.class, () -> handler.linkPhoneCredential(new PhoneAuthCredential(), google));
    }
}

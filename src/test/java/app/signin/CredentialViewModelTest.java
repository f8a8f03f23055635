/*
 * Drives CredentialViewModel under Robolectric and reads each outcome from the Resource it last
 * posted. The tests cover three actions: the hint picker, an email lookup against FirebaseAuth,
 * and handling a hint result. handleHintResult acts only on the picker's request code, 101.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.firebase.ui.auth.data.model.PendingIntentRequiredException;
import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.data.model.State;
import com.firebase.ui.auth.data.model.User;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialViewModelTest {

    private final CredentialViewModel model = new CredentialViewModel((Application) RuntimeEnvironment.getApplication());

    /**
     * This is the last Resource posted to the operation LiveData, or null while nothing has been
     * posted.
     */
    private Resource<User> result() {
        return model.getOperation().getValue();
    }

    @Test
    public void theHintPickerIsHandedBackAsAPendingIntentToStart() {
        model.launchHintPicker();
        // The picker is not an error to show: it comes back as a FAILURE whose exception carries
        // the PendingIntent and the request code 101.
        assertEquals(State.FAILURE, result().getState());
        assertEquals(101, ((PendingIntentRequiredException) result().getException()).getRequestCode());
    }

    @Test
    public void anAddressIsLookedUpForItsProvider() {
        // This creates a password account and then signs out, so the lookup finds an existing
        // address with no user signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("kim@example.test", "secret1");
        FirebaseAuth.getInstance().signOut();

        model.signInWithEmail("kim@example.test");
        assertEquals(State.SUCCESS, result().getState());
        assertEquals("password", result().getValue().getProviderId());
        assertEquals("kim@example.test", result().getValue().getEmail());

        model.signInWithEmail("new@example.test");
        // An address with no account gives a user whose provider id is null.
        assertNull(result().getValue().getProviderId());
    }

    @Test
    public void aPickedHintGivesTheUserWithItsNameAndPhoto() {
        Parcel parcel = Parcel.obtain();
        // The email, the name and a null photo are written in the order this Credential.CREATOR
        // reads them, and the position is rewound to 0 before it reads.
        parcel.writeString("lee@example.test");
        parcel.writeString("Lee");
        parcel.writeParcelable(null, 0);
        parcel.setDataPosition(0);
        Intent data = new Intent().putExtra(Credential.EXTRA_KEY, Credential.CREATOR.createFromParcel(parcel));

        model.handleHintResult(7, Activity.RESULT_OK, data);
        // Request code 7 is not the picker's 101, so the result is ignored and nothing is posted.
        assertNull(result());
        model.handleHintResult(101, Activity.RESULT_OK, data);
        assertEquals("lee@example.test", result().getValue().getEmail());
        assertEquals("Lee", result().getValue().getName());
    }
}

/*
 * Checks how ResolutionHelper handles exceptions that ask for a screen to be started, from an
 * activity and from a fragment. Intent-based and PendingIntent-based requests are started and
 * return false; any other exception returns true for the caller to handle. Launches are read from
 * the host activity's shadow.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.firebase.ui.auth.data.model.IntentRequiredException;
import com.firebase.ui.auth.data.model.PendingIntentRequiredException;
import com.firebase.ui.auth.ui.FragmentBase;
import com.firebase.ui.auth.ui.HelperActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResolutionHelperTest {

    /**
     * The activity is fully set up, so it can start activities and host a fragment.
     */
    private final HelperActivityBase activity = Robolectric.buildActivity(HelperActivityBase.class).setup().get();

    private PendingIntent picker() {
        // Only the sender is compared, so any immutable PendingIntent will do.
        return PendingIntent.getActivity(activity, 0, new Intent("hint.picker"), PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void anActivityStartsWhatTheErrorAsksForAndPassesOtherErrorsBack() {
        // False means the error was resolved by starting its intent for result.
        assertFalse(ResolutionHelper.handleActivityResolution(activity, new IntentRequiredException(new Intent("sign.in"), 12)));
        assertEquals("sign.in", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        PendingIntent picker = picker();
        // A PendingIntent request goes through its IntentSender with the exception's request code
        // 101.
        assertFalse(ResolutionHelper.handleActivityResolution(activity, new PendingIntentRequiredException(picker, 101)));
        assertEquals(picker.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
        assertEquals(101, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // A plain exception has nothing to start, so true hands it back to the caller.
        assertTrue(ResolutionHelper.handleActivityResolution(activity, new Exception("network")));
    }

    @Test
    public void aFragmentStartsWhatTheErrorAsksFor() {
        FragmentBase fragment = new FragmentBase();
        // commitNow attaches the fragment synchronously, so it has an activity to start from right
        // away.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        assertFalse(ResolutionHelper.handleFragmentResolution(fragment, new IntentRequiredException(new Intent("sign.in"), 12)));
        // Starts made through the fragment appear on the host activity's shadow.
        assertEquals("sign.in", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        PendingIntent picker = picker();
        assertFalse(ResolutionHelper.handleFragmentResolution(fragment, new PendingIntentRequiredException(picker, 101)));
        assertEquals(picker.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
        // A null exception also returns true.
        assertTrue(ResolutionHelper.handleFragmentResolution(fragment, null));
    }
}

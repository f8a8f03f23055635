/*
 * Launches the intent that a sign-in step's exception asks for, from either a FragmentBase or a
 * HelperActivityBase. Both public methods have the same shape. An IntentRequiredException starts
 * its intent for a result, and a PendingIntentRequiredException sends its pending intent through
 * the matching private helper. Anything else, including null, returns true so the caller handles
 * it itself. A false result means the outcome arrives later in the result callback, under the
 * exception's request code.
 */
package app.ui2;

import android.app.PendingIntent;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.IntentRequiredException;
import com.firebase.ui.auth.data.model.PendingIntentRequiredException;
import com.firebase.ui.auth.ui.FragmentBase;
import com.firebase.ui.auth.ui.HelperActivityBase;

public final class ResolutionHelper {

    private static void startSenderForFragment(
            final FragmentBase fragment,
            final PendingIntent intent,
            final int requestCode
    ) {
        // If sending fails, the host activity, which the cast requires to be a HelperActivityBase,
        // finishes with result code 0 and an error intent built from the exception, so the flow
        // ends instead of waiting for a result.
        try {
            // The null fill-in intent, zero flags and null options send the pending intent
            // unchanged.
            fragment.startIntentSenderForResult(
                    intent.getIntentSender(),
                    requestCode,
                    null,
                    0,
                    0,
                    0,
                    null
            );
        } catch (final IntentSender.SendIntentException e) {
            ((HelperActivityBase) fragment.requireActivity()).finish(0, IdpResponse.getErrorIntent(e));
        }
    }

    private static void startSenderForActivity(
            final HelperActivityBase activity,
            final PendingIntent intent,
            final int requestCode
    ) {
        try {
            activity.startIntentSenderForResult(
                    intent.getIntentSender(),
                    requestCode,
                    null,
                    0,
                    0,
                    0
            );
        } catch (final IntentSender.SendIntentException e) {
            // Same error path as the fragment helper, except that the activity finishes itself
            // directly.
            activity.finish(0, IdpResponse.getErrorIntent(e));
        }
    }

    public static boolean handleFragmentResolution(
            @NonNull final FragmentBase instance,
            @Nullable final Exception error
    ) {
        if (error instanceof IntentRequiredException) {
            final IntentRequiredException resolvable = (IntentRequiredException) error;
            instance.startActivityForResult(
                    resolvable.getIntent(),
                    resolvable.getRequestCode()
            );
        } else if (error instanceof PendingIntentRequiredException) {
            final PendingIntentRequiredException resolvable = (PendingIntentRequiredException) error;
            startSenderForFragment(
                    instance,
                    resolvable.getPendingIntent(),
                    resolvable.getRequestCode()
            );
        } else {
            return true;
        }
        // Reached only after a launch was attempted; a failed send has already finished the
        // activity.
        return false;
    }

    public static boolean handleActivityResolution(
            @NonNull final HelperActivityBase instance,
            @Nullable final Exception error
    ) {
        if (error instanceof IntentRequiredException) {
            final IntentRequiredException resolvable = (IntentRequiredException) error;
            instance.startActivityForResult(
                    resolvable.getIntent(),
                    resolvable.getRequestCode()
            );
        } else if (error instanceof PendingIntentRequiredException) {
            final PendingIntentRequiredException resolvable = (PendingIntentRequiredException) error;
            startSenderForActivity(
                    instance,
                    resolvable.getPendingIntent(),
                    resolvable.getRequestCode()
            );
        } else {
            return true;
        }
        return false;
    }
}

package app.ui2;

import android.app.PendingIntent;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.errors.IntentResolutionException;
import app.errors.PendingIntentResolutionException;

import app.result.Results;

import app.ui.base.HelperActivity;
import app.ui.base.HelperFragment;

public final class ResolutionHelper {

    private static void startSenderForFragment(
            final HelperFragment fragment,
            final PendingIntent intent,
            final int requestCode
    ) {
        try {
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
            ((HelperActivity) fragment.requireActivity()).finishWithResult(0, Results.fromError(e));
        }
    }

    private static void startSenderForActivity(
            final HelperActivity activity,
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
            activity.finishWithResult(0, Results.fromError(e));
        }
    }

    public static boolean handleFragmentResolution(
            @NonNull final HelperFragment instance,
            @Nullable final Exception error
    ) {
        if (error instanceof IntentResolutionException) {
            final IntentResolutionException resolvable = (IntentResolutionException) error;
            instance.startActivityForResult(
                    resolvable.getIntent(),
                    resolvable.getRequestCode()
            );
        } else if (error instanceof PendingIntentResolutionException) {
            final PendingIntentResolutionException resolvable = (PendingIntentResolutionException) error;
            startSenderForFragment(
                    instance,
                    resolvable.getPendingIntent(),
                    resolvable.getRequestCode()
            );
        } else {
            return true;
        }
        return false;
    }

    public static boolean handleActivityResolution(
            @NonNull final HelperActivity instance,
            @Nullable final Exception error
    ) {
        if (error instanceof IntentResolutionException) {
            final IntentResolutionException resolvable = (IntentResolutionException) error;
            instance.startActivityForResult(
                    resolvable.getIntent(),
                    resolvable.getRequestCode()
            );
        } else if (error instanceof PendingIntentResolutionException) {
            final PendingIntentResolutionException resolvable = (PendingIntentResolutionException) error;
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

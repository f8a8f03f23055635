/*
 * Play services task failure listener that logs the exception as a warning, using the tag and
 * message fixed when the listener is built.
 */
package common;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class LogFailureListener implements OnFailureListener {

    private String message;
    private String tag;

    public LogFailureListener(@NonNull String tag, @NonNull String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // The throwable is passed along, so the stack trace appears in the log.
        Log.w(tag, message, e);
    }
}

/*
 * Turns the Enter key or the keyboard's Done action in an EditText into a single submit callback.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class EditorActionHelper {

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface SubmitListener {

        void onSubmit();
    }

    private static boolean handleEditorAction(
            final SubmitListener listener,
            final TextView v,
            final int actionId,
            final KeyEvent event
    ) {
        // Enter arrives as a down and an up event. Both are consumed so nothing else handles the
        // key, but submit fires only on up, so one press submits once.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                listener.onSubmit();
            }
            return true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            listener.onSubmit();
            return true;
        } else {
            // Any other action is left to the view's default handling.
            return false;
        }
    }

    public static void bindEditorAction(final EditText editText, final SubmitListener listener) {
        editText.setOnEditorActionListener(
                (v, actionId, event) -> handleEditorAction(listener, v, actionId, event)
        );
    }
}

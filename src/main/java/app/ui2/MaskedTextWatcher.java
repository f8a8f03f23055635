/*
 * Keeps an EditText at a fixed length by padding the typed characters with a mask string, and
 * reports whether every position is filled. On each change, the watcher strips spaces and mask
 * text and cuts the rest to maxLength. It then writes the text back with the matching padding and
 * tells the listener whether the field is complete.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.RestrictTo;

import java.util.Collections;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MaskedTextWatcher implements TextWatcher {

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface MaskListener {
        void onIncomplete();

        void onComplete();
    }

    private final EditText editText;
    private final int maxLength;
    private final String[] padding;
    private final MaskListener listener;
    private final String mask;

    /**
     * @param editText  specifies an EditText to apply the mask
     * @param maxLength length of a masked text
     * @param mask      specifies mask part in editable text
     * @param listener  notified after each change whether the text is complete
     */
    public MaskedTextWatcher(final EditText editText,
            final int maxLength,
            final String mask,
            final MaskListener listener)
    {
        super();
        this.editText = editText;
        this.maxLength = maxLength;
        this.padding = buildPadding(mask, maxLength);
        this.listener = listener;
        this.mask = mask;
    }

    // result[i] holds the mask repeated i times
    private static String[] buildPadding(final CharSequence mask, final int maxLength) {
        // maxLength + 1 entries cover every missing count from 0 to maxLength, which onTextChanged
        // uses as the index.
        final String[] result = new String[maxLength + 1];
        for (var i = 0; i <= maxLength; i++) {
            result[i] = TextUtils.join("", Collections.nCopies(i, mask));
        }
        return result;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Example: mask "_", maxLength 4, text "123__" after typing 3 gives raw "123" and length
        // 3, so the field becomes "123_" with the cursor at 3 and onIncomplete fires. A typed
        // character equal to the mask is dropped as padding.
        final String rawText = s.toString()
                .replaceAll(" ", "")
                .replace(mask, "");
        final int length = Math.min(rawText.length(), maxLength);
        final String rawMaskedText = rawText.substring(0, length);

        // The watcher is detached around setText so its own rewrite does not call onTextChanged
        // again.
        editText.removeTextChangedListener(this);
        editText.setText(rawMaskedText + padding[maxLength - length]);
        editText.setSelection(length);
        editText.addTextChangedListener(this);

        // Pasting more than maxLength characters keeps the first maxLength and counts as complete.
        if (length == maxLength && listener != null) {
            listener.onComplete();
        } else if (listener != null) {
            listener.onIncomplete();
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}

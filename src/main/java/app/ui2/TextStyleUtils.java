/*
 * Bolds each occurrence of a substring in a span builder whose character positions match the given
 * text.
 */
package app.ui2;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TextStyleUtils {

    public static void applyBoldSpans(
            @NonNull final SpannableStringBuilder spannableStringBuilder,
            @NonNull final String text,
            @NonNull final String subString
    ) {
        var pos = 0;
        while (pos < text.length()) {
            final var start = text.indexOf(subString, pos);
            final var end = start + subString.length();

            if (start == -1 || end > text.length()) {
                break;
            }

            spannableStringBuilder.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
            // Moving to at least start + 1 keeps the loop advancing when subString is empty, and
            // matches never overlap. Example: text "banana" with subString "an" bolds 1–3 and 3–5,
            // then indexOf from 5 returns -1.
            pos = Math.max(end, start + 1);
        }
    }
}

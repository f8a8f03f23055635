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
            final var pos2 = text.indexOf(subString, pos);
            final var pos3 = pos2 + subString.length();

            if (pos2 == -1 || pos3 > text.length()) {
                break;
            }

            spannableStringBuilder.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    pos2,
                    pos3,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
            pos = Math.max(pos3, pos2 + 1);
        }
    }
}

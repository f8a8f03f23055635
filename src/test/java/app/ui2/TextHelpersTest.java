/*
 * Exercises three text helpers on a Robolectric EditText. EditorActionHelper submits on Done or
 * Enter key-up. MaskedTextWatcher pads input to a fixed length with a mask string, moves the
 * cursor, and reports when the text is incomplete or complete. TextStyleUtils bolds each
 * occurrence of a word.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextHelpersTest {

    private final EditText editText = new EditText(RuntimeEnvironment.getApplication());

    @Test
    public void editorActionSubmitsOnDoneAndOnEnterKeyUp() {
        // A one-element array lets the lambda change the counter.
        int[] submits = {0};
        EditorActionHelper.bindEditorAction(editText, () -> submits[0]++);
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, submits[0]);
        // Next is not a submit action, so the count stays at 1.
        editText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(1, submits[0]);
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, submits[0]);
        // Enter counts only on key up, so one press submits once.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, submits[0]);
    }

    @Test
    public void maskedTextKeepsTheLengthAndPadsWithTheMask() {
        List<String> heard = new ArrayList<>();
        editText.addTextChangedListener(new MaskedTextWatcher(editText, 6, "-", new MaskedTextWatcher.MaskListener() {
            @Override public void onIncomplete() { heard.add("incomplete"); }
            @Override public void onComplete() { heard.add("complete"); }
        }));
        editText.setText("123");
        // Three characters are padded with three dashes to length 6, and the cursor stays after
        // the typed text at 3.
        assertEquals("123---", editText.getText().toString());
        assertEquals(3, editText.getSelectionStart());
        editText.setText("1 2345678");
        // The space is dropped and the rest cut to six characters; the listener hears incomplete
        // for the padded text and then complete.
        assertEquals("123456", editText.getText().toString());
        assertEquals(List.of("incomplete", "complete"), heard);
    }

    @Test
    public void aMaskThatIsARegexCharacterPadsLikeAnyOther() {
        // A dot pads as a literal dot and is not treated as a regex wildcard; a null listener is
        // allowed.
        editText.addTextChangedListener(new MaskedTextWatcher(editText, 4, ".", null));
        editText.setText("12");
        assertEquals("12..", editText.getText().toString());
    }

    @Test
    public void boldSpansCoverEveryOccurrence() {
        String text = "Paris to Rome, Rome to Paris";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        TextStyleUtils.applyBoldSpans(builder, text, "Paris");
        StyleSpan[] spans = builder.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        // The second Paris begins after the 23 characters of "Paris to Rome, Rome to ".
        assertEquals(23, builder.getSpanStart(spans[1]));
    }
}

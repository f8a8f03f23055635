// Stand-in for bottomsheetpickers' number-pad time picker: a dialog where the time is typed as H:MM or HHMM (the hint
// shows the current one); OK with a valid time tells the listener.
package com.philliphsu.bottomsheetpickers.time.numberpad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

public class NumberPadTimePickerDialog extends BottomSheetTimePickerDialog {
    private boolean is24HourMode;
    private String hint;

    public static NumberPadTimePickerDialog newInstance(OnTimeSetListener listener, boolean is24HourMode) {
        NumberPadTimePickerDialog dialog = new NumberPadTimePickerDialog();
        dialog.callback = listener;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FrameLayout content = new FrameLayout(requireContext());
        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        input.setHint(hint);
        content.addView(input);
        return new AlertDialog.Builder(requireContext())
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String digits = input.getText().toString().replaceAll("[^0-9]", "");
                    // Bad input just closes the dialog here; the library keeps OK disabled until
                    // the time is valid.
                    if (digits.length() < 3 || digits.length() > 4) {
                        return;
                    }
                    int hour = Integer.parseInt(digits.substring(0, digits.length() - 2));
                    int minute = Integer.parseInt(digits.substring(digits.length() - 2));
                    // The 12-hour mode is ignored here: hours 0 to 23 are accepted as typed, with
                    // no AM/PM choice.
                    if (hour < 24 && minute < 60 && callback != null) {
                        callback.onTimeSet(content, hour, minute);
                    }
                })
                .create();
    }
}

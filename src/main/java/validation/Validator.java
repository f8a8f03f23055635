/*
 * Base class for text-field checks. validate shows the outcome on the TextInputLayout, while
 * subclasses override isValid and set errorMessage, and optionally emptyMessage, in their
 * constructors.
 */
package validation;

import androidx.annotation.RestrictTo;
import androidx.annotation.RestrictTo.Scope;

import com.google.android.material.textfield.TextInputLayout;

@RestrictTo({Scope.LIBRARY_GROUP})
public class Validator {
    // When null, empty input is not handled separately and goes to isValid.
    protected String emptyMessage;
    protected String errorMessage = "";
    protected TextInputLayout layout;

    public Validator(TextInputLayout layout) {
        this.layout = layout;
    }

    protected boolean isValid(CharSequence charSequence){
        return true;
    }

    // Empty or null text fails first if emptyMessage is set. Otherwise a pass clears the error to
    // an empty string and a failure shows errorMessage.
    public boolean validate(CharSequence charSequence) {
        if (this.emptyMessage != null && (charSequence == null || charSequence.length() == 0)) {
            this.layout.setError(this.emptyMessage);
            return false;
        }
        if (isValid(charSequence)) {
            this.layout.setError("");
            return true;
        } else {
            this.layout.setError(this.errorMessage);
            return false;
        }
    }
}

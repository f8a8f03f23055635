/*
 * Rejects null or empty text with the message the caller supplies.
 */
package validation;

import androidx.annotation.RestrictTo;
import androidx.annotation.RestrictTo.Scope;

import com.google.android.material.textfield.TextInputLayout;

@RestrictTo({Scope.LIBRARY_GROUP})
public class NotEmptyValidator extends Validator {
    public NotEmptyValidator(TextInputLayout layout, String errorMessage) {
        super(layout);
        this.errorMessage = errorMessage;
    }

    // No emptyMessage is set, so empty input reaches this check and the layout shows the caller's
    // errorMessage.
    @Override // validation.Validator
    protected boolean isValid(CharSequence charSequence) {
        return charSequence != null && charSequence.length() > 0;
    }
}

/*
 * Rejects empty input with the empty-field message, and otherwise checks the text against
 * Android's built-in email address pattern.
 */
package validation;

import android.util.Patterns;

import androidx.annotation.RestrictTo;
import androidx.annotation.RestrictTo.Scope;

import com.google.android.material.textfield.TextInputLayout;

import resources.StringIds;

@RestrictTo({Scope.LIBRARY_GROUP})
public class EmailValidator extends Validator {
    public EmailValidator(TextInputLayout layout) {
        super(layout);
        // Setting emptyMessage makes validate report empty or null text before isValid runs, so
        // the matcher never receives null.
        this.errorMessage = layout.getResources().getString(StringIds.invalidEmail);
        this.emptyMessage = layout.getResources().getString(StringIds.emptyField);
    }

    @Override // validation.Validator
    protected boolean isValid(CharSequence charSequence) {
        return Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
    }
}

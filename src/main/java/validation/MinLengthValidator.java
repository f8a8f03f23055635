/*
 * Accepts text whose length in chars is at least minLength, and shows a plural-formatted error
 * otherwise.
 */
package validation;

import androidx.annotation.RestrictTo;
import androidx.annotation.RestrictTo.Scope;

import com.google.android.material.textfield.TextInputLayout;

import resources.PluralsIds;

@RestrictTo({Scope.LIBRARY_GROUP})
public class MinLengthValidator extends Validator {
    private int minLength;

    public MinLengthValidator(TextInputLayout layout, int minLength) {
        super(layout);
        this.minLength = minLength;
        // minLength both picks the plural form and fills the message's placeholder. No
        // emptyMessage is set, so empty text is judged by isValid.
        this.errorMessage = layout.getResources().getQuantityString(PluralsIds.minLengthError, minLength, minLength);
    }

    @Override // validation.Validator
    protected boolean isValid(CharSequence charSequence) {
        return charSequence.length() >= this.minLength;
    }
}

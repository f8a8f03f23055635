/*
 * Accepts any input, including empty or null, because it sets no empty message and isValid returns
 * true.
 */
package validation;

import androidx.annotation.RestrictTo;
import androidx.annotation.RestrictTo.Scope;

import com.google.android.material.textfield.TextInputLayout;

@RestrictTo({Scope.LIBRARY_GROUP})
public class AlwaysValidValidator extends Validator{
    public AlwaysValidValidator(TextInputLayout layout) {
        super(layout);
    }
    @Override
    protected boolean isValid(CharSequence charSequence) {
        return true;
    }
}

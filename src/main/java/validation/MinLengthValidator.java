package validation;

import android.content.res.Resources;

import androidx.annotation.RestrictTo;
import androidx.annotation.RestrictTo.Scope;

import com.google.android.material.textfield.TextInputLayout;

import resources.BoolIds;

@RestrictTo({Scope.LIBRARY_GROUP})
public class MinLengthValidator extends Validator {
    private int minLength;

    public MinLengthValidator(TextInputLayout layout, int minLength) {
        super(layout);
        this.minLength = minLength;
        Resources resources = this.layout.getResources();
        int messageId = BoolIds.primaryBool;
        int count = this.minLength;
        this.errorMessage = resources.getQuantityString(messageId, count, new Object[]{Integer.valueOf(count)});
    }

    @Override // validation.Validator
    protected boolean isValid(CharSequence charSequence) {
        return charSequence.length() >= this.minLength;
    }
}

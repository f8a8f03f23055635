/*
 * Runs the validators against a real Material TextInputLayout under Robolectric and checks both
 * the boolean each validate returns and the error text it leaves on the layout. All validators
 * share one layout, so each call replaces whatever error the previous call set.
 */
package validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    /**
     * Material Components views check their theme and throw without a Material one, so the layout
     * is built on a Material Components theme.
     */
    private final TextInputLayout layout = new TextInputLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light));

    private String error() {
        // A null error becomes "", so a cleared error can be compared as an empty string.
        return layout.getError() == null ? "" : layout.getError().toString();
    }

    @Test
    public void emailValidatorAsksForAnAddressAndChecksItsForm() {
        EmailValidator email = new EmailValidator(layout);
        // Empty input gets the empty-field message, not the address-format message.
        assertFalse(email.validate(""));
        assertEquals("This field must not be empty.", error());
        assertFalse(email.validate("traveller@"));
        assertEquals("Please enter a valid e-mail address.", error());
        assertTrue(email.validate("traveller@example.com"));
        // A valid address clears the error left by the failed call before.
        assertEquals("", error());
    }

    @Test
    public void minLengthNotEmptyAndAlwaysValid() {
        // With a minimum of 6, five characters fail and six pass, so the bound is inclusive.
        MinLengthValidator minLength = new MinLengthValidator(layout, 6);
        assertFalse(minLength.validate("12345"));
        assertEquals("Please enter at least 6 characters.", error());
        assertTrue(minLength.validate("123456"));

        NotEmptyValidator notEmpty = new NotEmptyValidator(layout, "Name needed");
        assertFalse(notEmpty.validate(""));
        // The message given to the constructor is shown as it is.
        assertEquals("Name needed", error());
        assertTrue(notEmpty.validate("Kim"));

        assertTrue(new AlwaysValidValidator(layout).validate("anything"));
        // the base validator accepts what it is given
        assertTrue(new Validator(layout).validate("x"));
    }
}

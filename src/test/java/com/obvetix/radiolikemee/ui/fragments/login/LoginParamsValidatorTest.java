/*
 * Runs LoginParamsValidator's validate on pairs that each fail at exactly one stage, and reads
 * back the error resource each one returns.
 */
package com.obvetix.radiolikemee.ui.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.antennemv.extra.R;

/** The login form's checks, first failure wins: both empty, e-mail format, then password. */
@RunWith(RobolectricTestRunner.class)
public class LoginParamsValidatorTest {

    private static int error(String email, String password) {
        return LoginParamsValidator.Companion.validate(email, password).getErrorCode();
    }

    @Test
    public void checksRunInOrder() {
        assertEquals(R.string.error_fill_in_required_fields, error("", ""));
        // An empty e-mail with a password is a format error, not the required-fields one, so that
        // error needs both fields empty.
        assertEquals(R.string.error_email_not_valid, error("", "secret12"));
        // An invalid e-mail wins over a missing password.
        assertEquals(R.string.error_email_not_valid, error("anna@", ""));
        assertEquals(R.string.error_enter_password, error("anna@example.org", ""));
        LoginParamsValidator.LoginParamsCheckResult ok = LoginParamsValidator.Companion.validate("anna@example.org", "secret12");
        assertTrue(ok.getCorrect());
        // A passing pair reports -1 instead of a resource id.
        assertEquals(-1, ok.getErrorCode());
    }
}

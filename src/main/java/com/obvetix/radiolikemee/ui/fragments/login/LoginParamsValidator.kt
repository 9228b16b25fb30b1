/*
 * Checks login form input in a fixed order and returns whether it passes, with the string resource
 * id of the first check that fails, or -1 when none fails.
 */
package com.obvetix.radiolikemee.ui.fragments.login

import com.obvetix.radiolikemee.parse.NetworkUtils
import de.antennemv.extra.R

class LoginParamsValidator {
    data class LoginParamsCheckResult(val correct: Boolean, val errorCode: Int)

    companion object {
        fun validate(email: String, password: String): LoginParamsCheckResult {
            return when {
                email.isEmpty() && password.isEmpty() -> {
                    LoginParamsCheckResult(false, R.string.error_fill_in_required_fields)
                }
                // An empty email reaches this check only when the password is filled in, so the
                // email is checked before the password.
                !NetworkUtils.isValidEmail(email) -> {
                    LoginParamsCheckResult(false, R.string.error_email_not_valid)
                }
                password.isEmpty() -> {
                    LoginParamsCheckResult(false, R.string.error_enter_password)
                }
                else -> {
                    LoginParamsCheckResult(true, -1)
                }
            }
        }
    }
}

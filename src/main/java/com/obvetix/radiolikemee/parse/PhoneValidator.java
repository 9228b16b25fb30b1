/*
 * True only when the whole string matches Android's phone pattern; null is false.
 */
package com.obvetix.radiolikemee.parse;

import android.util.Patterns;

public final class PhoneValidator {

    private PhoneValidator() {
    }

    public static boolean isValid(String phone) {
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }
}

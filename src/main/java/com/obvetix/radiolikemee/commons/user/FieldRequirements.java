package com.obvetix.radiolikemee.commons.user;

import com.obvetix.radiolikemee.commons.Gender;
import com.obvetix.radiolikemee.ui.registration.RegistrationField;
import com.obvetix.regiocastapi.model.account.ProfileField;
import com.obvetix.regiocastapi.model.account.ProfileResponseData;

import java.util.List;

/** The server's field list (registration and profile): which fields are required; a profile's gender. */
public final class FieldRequirements {

    private FieldRequirements() {
    }

    /** True when the list marks the field as required; a field it doesn't name isn't. */
    public static boolean isRequired(List<? extends ProfileField> fields, RegistrationField field) {
        if (fields == null) {
            return false;
        }
        for (ProfileField f : fields) {
            if (f != null && field.getFieldName().equals(f.getName())) {
                return f.isRequired();
            }
        }
        return false;
    }

    /** The gender the profile holds (its value, e.g. "female"), or null. */
    public static Gender getGender(ProfileResponseData profile) {
        return profile != null ? Gender.Companion.fromValue(profile.getGender()) : null;
    }
}

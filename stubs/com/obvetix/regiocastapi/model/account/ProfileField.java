// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.account;

/** A profile/registration field (name as in the form: firstName, lastName, email, phone, address, zip, city, birthday, gender) and whether it is required. */
public class ProfileField {
    private String name;
    private boolean required;

    public String getName() {
        return name;
    }
    public boolean isRequired() {
        return required;
    }
}

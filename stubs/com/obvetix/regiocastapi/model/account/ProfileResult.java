// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.account;

import java.util.List;

public class ProfileResult {
    private com.obvetix.regiocastapi.model.profile.ProfileResponseData profile;
    private List<com.obvetix.regiocastapi.model.profile.ProfileField> profileFields;

    public com.obvetix.regiocastapi.model.profile.ProfileResponseData getProfile() {
        return profile;
    }
    public List<com.obvetix.regiocastapi.model.profile.ProfileField> getProfileFields() {
        return profileFields;
    }
}

// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.auth;

/** Account settings: the newsletter policy. */
public class ProfileWrapper {
    private com.obvetix.regiocastapi.model.user.Policy policy;

    public com.obvetix.regiocastapi.model.user.Policy getPolicy() {
        return policy;
    }
}

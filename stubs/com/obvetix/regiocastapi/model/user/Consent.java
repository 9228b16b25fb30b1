// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.user;

public class Consent extends com.obvetix.regiocastapi.model.account.Consent {
    public Consent(boolean newsletter) {
        super(newsletter);
    }
}

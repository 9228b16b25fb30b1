// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.account;

/** Newsletter consent. */
public class Consent {
    private boolean newsletter;

    public Consent(boolean newsletter) {
        this.newsletter = newsletter;
    }
}

// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.account;

/** The newsletter policy: shown when enabled, text is HTML. */
public class Policy {
    private boolean enabled;
    private String text;

    public boolean isEnabled() {
        return enabled;
    }
    public String getHtmlText() {
        return text;
    }
}

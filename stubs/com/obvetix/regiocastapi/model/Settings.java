// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

public class Settings {
    private java.util.Map<String, String> values;

    public java.util.Map<String, String> getValues() {
        return values;
    }
}

// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

/** The server's answer to a set alarm. */
public class Alarm {
    private AlarmResult result;

    public AlarmResult getResult() {
        return result;
    }
}

// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

public class AlarmResult {
    private List<AlarmEntry> entries;

    public List<AlarmEntry> getEntries() {
        return entries;
    }
}

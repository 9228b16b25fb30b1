// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

/** A group of sleep aids: type "popup" (a list of its own) or "list" (channels). */
public class SleepAidsEntry {
    private String type;
    private String title;
    private List<SleepAidsEntryX> entries;

    public String getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public List<SleepAidsEntryX> getEntries() {
        return entries;
    }

    /** The same list as getEntries. */
    public List<SleepAidsEntryX> getItems() {
        return entries;
    }
}

// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

public class StartPage {
    private List<Section> sections;
    private List<Element> channels;

    public List<Section> getSections() {
        return sections;
    }
    public List<Element> getChannels() {
        return channels;
    }
}

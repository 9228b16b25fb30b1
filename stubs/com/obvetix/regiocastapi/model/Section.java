// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

public class Section {
    private String id;
    private String type;
    private String title;
    private List<Element> elements;
    private String tag;
    private String showTitle;
    private String viewMode;

    public String getId() {
        return id;
    }
    public String getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public List<Element> getElements() {
        return elements;
    }
    public String getTag() {
        return tag;
    }
    public String getShowTitle() {
        return showTitle;
    }
    public String getViewMode() {
        return viewMode;
    }
}

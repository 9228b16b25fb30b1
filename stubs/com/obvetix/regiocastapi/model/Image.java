// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

public class Image {
    private String url;

    public String getUrl() {
        return url;
    }

    /** The one URL served for every screen size. */
    public String getUrl(android.content.Context context) {
        return url;
    }
}

// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

public class DisplayAds {
    private java.util.List<Ad> ads;

    public java.util.List<Ad> getAds() {
        return ads;
    }

    public static class Ad {
        private String imageUrl;
        private String linkUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}

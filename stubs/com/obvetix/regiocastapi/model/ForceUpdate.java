// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

public class ForceUpdate {
    private Version requiredVersion;
    private Version recommendedVersion;
    private Link requiredUrl;
    private Link recommendedUrl;

    public Version getRequiredVersion() {
        return requiredVersion;
    }
    public Version getRecommendedVersion() {
        return recommendedVersion;
    }
    public Link getRequiredUrl() {
        return requiredUrl;
    }
    public Link getRecommendedUrl() {
        return recommendedUrl;
    }

    public static class Version {
        private Integer versionCode;

        public Integer getVersionCode() {
            return versionCode;
        }
    }

    public static class Link {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

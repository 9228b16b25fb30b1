// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

/** One sleep aid: type "stream" (channelId), "episode" or "static" (url). */
public class SleepAidsEntryX {
    private String id;
    private String type;
    private String title;
    private String subtitle;
    private String duration;
    private String channelId;
    private String url;
    private String imageUrl;

    public String getId() {
        return id;
    }
    public String getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getDuration() {
        return duration;
    }
    public String getChannelId() {
        return channelId;
    }
    public String getUrl() {
        return url;
    }
    public String getImageUrl() {
        return imageUrl;
    }
}

// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.vast;

import java.util.List;

/** The parts of a VAST document that play an audio ad. */
public class VastAd {
    private String mediaUrl;
    private String clickThroughUrl;
    private String duration;
    private List<String> impressionUrls;

    public String getMediaUrl() {
        return mediaUrl;
    }
    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
    public String getDuration() {
        return duration;
    }
    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public VastAd(String mediaUrl, String clickThroughUrl, String duration, List<String> impressionUrls) {
        this.mediaUrl = mediaUrl;
        this.clickThroughUrl = clickThroughUrl;
        this.duration = duration;
        this.impressionUrls = impressionUrls;
    }
}

// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

/** One entry of a start-page section: a channel, podcast, link or button. Flags are the texts "true"/"false". */
public class Element {
    private String name;
    private String elementType;
    private String elementId;
    private Integer stationId;
    private String epgId;
    private String flowId;
    private String elementTag;
    private String elementDescription;
    private String image;
    private String audioUrl;
    private String target;
    private String linkTarget;
    private String linkTargetTopic;
    private String linkTargetCopy;
    private String mustLogin;
    private String showBanner;
    private String mcDuration;
    private String streamUrlHq;
    private String streamUrlMq;
    private String streamUrlLq;
    private List<PodcastLibrary.Episode> episodes;
    private Taxonomy taxonomy;
    private String chatAgentId;
    private String chatAgentType;
    private String chatKey;
    private String chatKeyValue;
    private String visible;
    private String faded;
    private String alarmEnabled;

    public String getName() {
        return name;
    }
    public String getElementType() {
        return elementType;
    }
    public String getElementId() {
        return elementId;
    }
    public Integer getStationId() {
        return stationId;
    }
    public String getEpgId() {
        return epgId;
    }
    public String getFlowId() {
        return flowId;
    }
    public String getElementTag() {
        return elementTag;
    }
    public String getElementDescription() {
        return elementDescription;
    }
    public String getImage() {
        return image;
    }
    public String getAudioUrl() {
        return audioUrl;
    }
    public String getTarget() {
        return target;
    }
    public String getLinkTarget() {
        return linkTarget;
    }
    public String getLinkTargetTopic() {
        return linkTargetTopic;
    }
    public String getLinkTargetCopy() {
        return linkTargetCopy;
    }
    public String getMustLogin() {
        return mustLogin;
    }
    public String getShowBanner() {
        return showBanner;
    }
    public String getMcDuration() {
        return mcDuration;
    }
    public String getStreamUrlHq() {
        return streamUrlHq;
    }
    public String getStreamUrlMq() {
        return streamUrlMq;
    }
    public String getStreamUrlLq() {
        return streamUrlLq;
    }
    public List<PodcastLibrary.Episode> getEpisodes() {
        return episodes;
    }
    public Taxonomy getTaxonomy() {
        return taxonomy;
    }
    public String getChatAgentId() {
        return chatAgentId;
    }
    public String getChatAgentType() {
        return chatAgentType;
    }
    public String getChatKey() {
        return chatKey;
    }
    public String getChatKeyValue() {
        return chatKeyValue;
    }
    public String getVisible() {
        return visible;
    }
    public String getFaded() {
        return faded;
    }
    public String getAlarmEnabled() {
        return alarmEnabled;
    }
}

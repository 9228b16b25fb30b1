// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

public class AlarmEntry {
    private String id;
    private String name;
    private String time;
    private String weekdays;
    private Boolean enabled;
    private String channelId;
    private Integer volume;
    private Boolean snooze;
    private String content;
    private String status;
    private String errorCode;

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getTime() {
        return time;
    }
    public String getWeekdays() {
        return weekdays;
    }
    public Boolean getEnabled() {
        return enabled;
    }
    public String getChannelId() {
        return channelId;
    }
    public Integer getVolume() {
        return volume;
    }
    public Boolean getSnooze() {
        return snooze;
    }
    public String getContent() {
        return content;
    }
    public String getStatus() {
        return status;
    }
    public String getErrorCode() {
        return errorCode;
    }
}

// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

/** An alarm set on the server (POST alarm). */
public class AlarmBody {
    private int hour;
    private int minute;
    private String stationId;
    private String streamName;
    private String label;
    private String streamUrl;
    private String imageUrl;
    private String key;
    private String soundName;
    private Integer volume;

    public AlarmBody(int hour, int minute, String stationId, String streamName, String label, String streamUrl, String imageUrl, String key, String soundName, Integer volume) {
        this.hour = hour;
        this.minute = minute;
        this.stationId = stationId;
        this.streamName = streamName;
        this.label = label;
        this.streamUrl = streamUrl;
        this.imageUrl = imageUrl;
        this.key = key;
        this.soundName = soundName;
        this.volume = volume;
    }

    @Override
    public String toString() {
        return com.obvetix.regiocastapi.RegiocastApi.gson.toJson(this);
    }
}

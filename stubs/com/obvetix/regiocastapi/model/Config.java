// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

public class Config {
    private String messengerMessage;
    private Integer displayAdCapping;
    private Integer displayAdFrequency;
    private Integer audioPreRollCapping;
    private Integer audioPreRollFrequency;

    public String getMessengerMessage() {
        return messengerMessage;
    }
    public Integer getDisplayAdCapping() {
        return displayAdCapping;
    }
    public Integer getDisplayAdFrequency() {
        return displayAdFrequency;
    }
    public Integer getAudioPreRollCapping() {
        return audioPreRollCapping;
    }
    public Integer getAudioPreRollFrequency() {
        return audioPreRollFrequency;
    }
}

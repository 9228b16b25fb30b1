package com.obvetix.radiolikemee.ui.fragments.settings;

/**
 * The stream quality that the user chose. toString() is the stored value ("hq", "mq", "lq").
 */
public enum StreamQuality {
    HQ("hq"), MQ("mq"), LQ("lq");

    private final String value;

    StreamQuality(String value) {
        this.value = value;
    }

    /**
     * Nothing stored, or an unknown value, gives MQ.
     */
    public static StreamQuality fromString(String value) {
        for (StreamQuality quality : values()) {
            if (quality.value.equals(value)) {
                return quality;
            }
        }
        return MQ;
    }

    @Override
    public String toString() {
        return value;
    }
}

/*
 * Holds one alarm of the old system as a plain bean: the boxed fields can be null when a row lacks
 * them, daysOfWeekFlags is a bit mask, and toString gives a short log line.
 */
package com.obvetix.radiolikemee.model;

/**
 * An alarm of the old alarm system (one row of the old provider's "alarm" table).
 */
public class AlarmVo {

    private Long id;
    private Boolean active;
    private String oneTimeIsoDatetime;
    private Integer repeatingHour;
    private Integer repeatingMinute;
    private long daysOfWeekFlags;
    private String intentClassName;
    private String payload;

    public Long getId() { return id; }
    /**
     * Takes a primitive, so the boxed id is null only until this is first called.
     */
    public void setId(long id) { this.id = id; }
    public Boolean getActive() { return active; }
    public void setActive(Boolean active) { this.active = active; }
    public String getOneTimeIsoDatetime() { return oneTimeIsoDatetime; }
    public void setOneTimeIsoDatetime(String oneTimeIsoDatetime) { this.oneTimeIsoDatetime = oneTimeIsoDatetime; }
    public Integer getRepeatingHour() { return repeatingHour; }
    public void setRepeatingHour(Integer repeatingHour) { this.repeatingHour = repeatingHour; }
    public Integer getRepeatingMinute() { return repeatingMinute; }
    public void setRepeatingMinute(Integer repeatingMinute) { this.repeatingMinute = repeatingMinute; }
    public long getDaysOfWeekFlags() { return daysOfWeekFlags; }
    public void setDaysOfWeekFlags(long daysOfWeekFlags) { this.daysOfWeekFlags = daysOfWeekFlags; }
    public String getIntentClassName() { return intentClassName; }
    public void setIntentClassName(String intentClassName) { this.intentClassName = intentClassName; }
    public String getPayload() { return payload; }
    public void setPayload(String payload) { this.payload = payload; }

    @Override
    public String toString() {
        // Prints the time without zero padding and the flags as binary: hour 7, minute 5 and flags
        // 5 give "time=7:5" and "daysOfWeekFlags=101"; a null hour prints "null".
        return "AlarmVo{id=" + id + ", active=" + active + ", time=" + repeatingHour + ":" + repeatingMinute
                + ", daysOfWeekFlags=" + Long.toBinaryString(daysOfWeekFlags) + "}";
    }
}

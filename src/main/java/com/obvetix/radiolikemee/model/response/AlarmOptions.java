package com.obvetix.radiolikemee.model.response;

/**
 * The server's answer item for an alarm: the alarm as stored there and the call's status ("OK" or
 * an error with code/errorCode and message).
 */
public class AlarmOptions {
	public String id;
	public String name;
	public String time;
	public String weekdays;
	public Boolean enabled;
	public String channelId;
	public Integer volume;
	public Boolean snooze;
	public String content;
	public String status;
	public String code;
	public String errorCode;
	public String message;
	public String imageUrl;
	public String streamUrl;
	public String streamName;
	public String stationId;
	public String soundName;
}

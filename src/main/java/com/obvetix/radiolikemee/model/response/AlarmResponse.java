package com.obvetix.radiolikemee.model.response;

/**
 * Answer of the legacy alarm endpoint: {data: {options: [...]}}.
 */
public class AlarmResponse {

	private AlarmList data;

	public AlarmList getData() {
		return data;
	}

	public void setAlarmList(AlarmList alarmList) {
		this.data = alarmList;
	}
}

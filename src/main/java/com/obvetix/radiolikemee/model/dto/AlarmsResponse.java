/*
 * Holds the endpoint paths of the legacy config, filled by deserialization since there are no
 * setters; AppConfig stores each non-null path under a key equal to its field name, e.g. setAlarm
 * under "setAlarm".
 */
package com.obvetix.radiolikemee.model.dto;

/**
 * The legacy app config (22/config.json): paths of the legacy endpoints.
 */
public class AlarmsResponse {

	private Urls urls;

	public Urls getUrls() {
		return urls;
	}

	public static class Urls {
		private String content;
		private String settings;
		private String tones;
		private String alarm;
		private String setAlarm;
		private String contact;
		private String texts;

		public String getContent() {
			return content;
		}

		public String getSettings() {
			return settings;
		}

		public String getTones() {
			return tones;
		}

		public String getAlarm() {
			return alarm;
		}

		public String getSetAlarm() {
			return setAlarm;
		}

		public String getContact() {
			return contact;
		}

		public String getTexts() {
			return texts;
		}
	}
}

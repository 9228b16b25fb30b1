/*
 * Read-only holder for the alarm tone list, reached through getData().getTones(); each ToneItem
 * has only getters for its id, name and URL, and any level is null unless it was set.
 */
package com.obvetix.radiolikemee.model.dto;

import java.util.List;

/**
 * The alarm tones: {data: {tones: [{id, name, url}]}}.
 */
public class TonesResponse {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<ToneItem> tones;

		public List<ToneItem> getTones() {
			return tones;
		}
	}

	public static class ToneItem {
		private String id;
		private String name;
		private String url;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}
	}
}

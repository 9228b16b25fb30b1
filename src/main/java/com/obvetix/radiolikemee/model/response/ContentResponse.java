package com.obvetix.radiolikemee.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvetix.radiolikemee.model.AlarmType;
import com.obvetix.radiolikemee.model.Narrator;

import java.util.List;

/**
 * Answer of the legacy Content endpoint: {data: {contentTypes: [...], narrators: [...]}}, the alarm content types
 * and the narrators.
 */
public class ContentResponse {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		@SerializedName("contentTypes")
		private List<AlarmType> items;
		private List<Narrator> narrators;

		public List<Narrator> getNarrators() {
			return narrators;
		}

		public List<AlarmType> getItems() {
			return items;
		}
	}
}

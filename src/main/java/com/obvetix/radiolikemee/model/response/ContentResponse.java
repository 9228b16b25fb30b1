package com.obvetix.radiolikemee.model.response;

import com.obvetix.radiolikemee.model.AlarmType;

import java.util.List;

/**
 * Answer of the legacy Content endpoint: {data: {items: [...]}}, the alarm content types.
 */
public class ContentResponse {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<AlarmType> items;

		public List<AlarmType> getItems() {
			return items;
		}
	}
}

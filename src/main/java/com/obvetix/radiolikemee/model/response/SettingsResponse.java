package com.obvetix.radiolikemee.model.response;

import com.obvetix.radiolikemee.model.Narrator;

import java.util.List;

/**
 * Answer of the legacy Settings endpoint: {data: {narrators: [...]}}, the alarm narrators.
 */
public class SettingsResponse {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Narrator> narrators;

		public List<Narrator> getNarrators() {
			return narrators;
		}
	}
}

/*
 * Wraps the list of alarm items: getOptions and getItems return the same list reference, and
 * setOptions replaces that reference without copying it.
 */
package com.obvetix.radiolikemee.model.response;

import java.util.List;

public class AlarmList {

	private List<AlarmOptions> options;

	public List<AlarmOptions> getOptions() {
		return options;
	}

	/**
	 * The same list as getOptions.
	 */
	public List<AlarmOptions> getItems() {
		return options;
	}

	public void setOptions(List<AlarmOptions> options) {
		this.options = options;
	}
}

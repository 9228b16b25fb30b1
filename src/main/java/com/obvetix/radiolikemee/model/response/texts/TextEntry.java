/*
 * Pairs a text's type with its body, and exposes both only through getters.
 */
package com.obvetix.radiolikemee.model.response.texts;

public class TextEntry {

	private String type;
	private String text;

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}

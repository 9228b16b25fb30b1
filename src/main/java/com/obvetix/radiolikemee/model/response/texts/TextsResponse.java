package com.obvetix.radiolikemee.model.response.texts;

import java.util.List;

/**
 * The app's texts (imprint ...): {content: {texts: [{type, text}]}}.
 */
public class TextsResponse {

	private Content content;

	public Content getContent() {
		return content;
	}

	public static class Content {
		private List<TextEntry> texts;

		public List<TextEntry> getTexts() {
			return texts;
		}
	}
}

package com.obvetix.radiolikemee.api;

import android.net.Uri;
import android.os.Bundle;

public class UrlParams {

	/**
	 * "?key=value&..." of the bundle's entries, URL-encoded; "" for no or an empty bundle.
	 */
	public static String toQueryString(Bundle params) {
		if (params == null || params.isEmpty()) {
			return "";
		}
		Uri.Builder builder = new Uri.Builder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			builder.appendQueryParameter(key, value == null ? "" : String.valueOf(value));
		}
		return builder.build().toString();
	}
}

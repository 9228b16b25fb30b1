/*
 * Sends body as JSON made by Gson, encoded in UTF-8 with a matching content type. The method is
 * POST, and headers, parsing and retry policy come from JsonRequest.
 */
package com.obvetix.radiolikemee.api;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import java.nio.charset.StandardCharsets;

/**
 * POST of body as JSON; the answer is read like a JsonRequest's.
 */
public class PostRequest<T> extends JsonRequest<T> {

	private final Object body;

	public PostRequest(String url, Object body, Class<T> responseClass, RetryPolicy retryPolicy,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, responseClass, retryPolicy, listener, errorListener);
		this.body = body;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		// Gson turns a null body into the JSON text null.
		return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
	}
}

/*
 * A Volley request that sends the app's User-Agent and decodes the answer's bytes with the charset
 * named in the headers. It reads the text into responseClass with one Gson shared by all requests.
 * The parsed object goes to the listener, and JSON that doesn't parse becomes a ParseError for
 * Volley's error path. PostRequest extends it with a JSON body.
 */
package com.obvetix.radiolikemee.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obvetix.radiolikemee.commons.UserAgent;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

/**
 * Volley request whose JSON answer is read into an object of the given class with Gson.
 */
public class JsonRequest<T> extends Request<T> {

	protected static final Gson GSON = new Gson();

	private final Class<T> responseClass;
	private final Response.Listener<T> listener;

	public JsonRequest(int method, String url, Class<T> responseClass, RetryPolicy retryPolicy,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.responseClass = responseClass;
		this.listener = listener;
		setRetryPolicy(retryPolicy);
	}

	@Override
	public Map<String, String> getHeaders() {
		return Collections.singletonMap("User-Agent", UserAgent.userAgentString());
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// With no charset in Content-Type, UTF-8 is used; "application/json;
			// charset=ISO-8859-1" would be decoded as Latin-1 instead.
			String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
			return Response.success(GSON.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (JsonParseException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// With a null listener the parsed answer is dropped.
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}

/*
 * Holds one Volley queue per process, created on the first getInstance call. Each request is
 * tagged before it is queued, so requests can be cancelled by tag.
 */
package com.obvetix.radiolikemee.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue.
 */
public class RequestManager {

	private static RequestManager instance;

	private final RequestQueue queue;

	private RequestManager(Context context) {
		// With the application context the queue keeps no reference to whichever activity asked
		// first.
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		return instance;
	}

	public void addToQueue(Request<?> request, String tag) {
		request.setTag(tag);
		queue.add(request);
	}
}

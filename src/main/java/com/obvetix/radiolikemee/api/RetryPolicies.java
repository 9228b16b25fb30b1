package com.obvetix.radiolikemee.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

public class RetryPolicies {

	/**
	 * Volley's default timeout and backoff with the given number of retries.
	 */
	public static RetryPolicy create(int maxRetries) {
		return new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	}
}

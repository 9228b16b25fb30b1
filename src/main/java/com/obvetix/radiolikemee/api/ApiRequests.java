/*
 * Builds and enqueues the app's server requests for content, settings, tones, alarms, contact
 * messages and texts, and hands each result to a Volley listener and error listener. Most methods
 * make a GET JsonRequest to an AppConfig endpoint, usually with the Bundle appended by UrlParams
 * as a query string and typed to the expected response class, then pass it to the RequestManager
 * singleton with the caller's tag. setAlarm instead goes through ApiManager's ResponseCallback,
 * turns its errors into VolleyError and maps the returned Alarm with toAlarmResponse, so callers
 * use the same listener types as elsewhere. fetchText builds on loadTexts and picks one entry by
 * type.
 */
package com.obvetix.radiolikemee.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvetix.radiolikemee.model.AppConfig;
import com.obvetix.radiolikemee.model.ContactRequest;
import com.obvetix.radiolikemee.model.MessageResponse;
import com.obvetix.radiolikemee.model.response.AlarmList;
import com.obvetix.radiolikemee.model.response.AlarmOptions;
import com.obvetix.radiolikemee.model.response.AlarmResponse;
import com.obvetix.radiolikemee.model.dto.AlarmsResponse;
import com.obvetix.radiolikemee.model.response.ContentResponse;
import com.obvetix.radiolikemee.model.response.SettingsResponse;
import com.obvetix.radiolikemee.model.dto.TonesResponse;
import com.obvetix.radiolikemee.model.response.texts.TextEntry;
import com.obvetix.radiolikemee.model.response.texts.TextsResponse;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.regiocastapi.model.Alarm;
import com.obvetix.regiocastapi.model.AlarmBody;
import com.obvetix.regiocastapi.model.AlarmEntry;
import com.obvetix.regiocastapi.model.AlarmResult;
import com.obvetix.regiocastapi.model.ApiError;

import com.obvetix.regiocastapi.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides loading of content from server using {@link JsonRequest}.
 */
public class ApiRequests {

	/**
	 * Log tag for setAlarm's debug output.
	 */
	private static final String TAG = "ApiRequests";

	/**
	 * GETs the content endpoint with params as query string; the parsed ContentResponse goes to
	 * listener and failures to errorListener, and tag is passed to addToQueue with the request.
	 */
	public static void loadContent(Context context, Bundle params, Response.Listener<ContentResponse> listener,
																 Response.ErrorListener errorListener, String tag) {
		JsonRequest<ContentResponse> request =
				new JsonRequest<>(Request.Method.GET, AppConfig.getInstance(context).getContentUrl()+UrlParams.toQueryString(params),
						ContentResponse.class, RetryPolicies.create(0), listener, errorListener);
		RequestManager.getInstance(context).addToQueue(request, tag);
	}

	/**
	 * Same pattern as loadContent, against the settings endpoint, parsed as SettingsResponse.
	 */
	public static void loadSettings(Context context, Bundle params, Response.Listener<SettingsResponse> listener,
																	Response.ErrorListener errorListener, String tag) {
		JsonRequest<SettingsResponse> request =
				new JsonRequest<>(Request.Method.GET, AppConfig.getInstance(context).getSettingsUrl()+UrlParams.toQueryString(params),
						SettingsResponse.class, RetryPolicies.create(0), listener, errorListener);
		RequestManager.getInstance(context).addToQueue(request, tag);
	}

	/**
	 * Same pattern against the tones endpoint, parsed as TonesResponse.
	 */
	public static void requestTones(Context context, Bundle params, Response.Listener<TonesResponse> listener,
															 Response.ErrorListener errorListener, String tag) {
		JsonRequest<TonesResponse> request =
				new JsonRequest<>(Request.Method.GET, AppConfig.getInstance(context).getTonesUrl()+UrlParams.toQueryString(params),
						TonesResponse.class, RetryPolicies.create(0), listener, errorListener);
		RequestManager.getInstance(context).addToQueue(request, tag);
	}

	/**
	 * Fetches the alarms list from the config endpoint rather than the alarm endpoint used by
	 * requestAlarm, parsed as AlarmsResponse.
	 */
	public static void requestAlarms(Context context,
																Response.Listener<AlarmsResponse> listener, Response.ErrorListener errorListener, String tag) {
		// Unlike the other loaders, this sends no query parameters.
		JsonRequest<AlarmsResponse> request =
				new JsonRequest<>(Request.Method.GET,
						AppConfig.getInstance(context).getConfigUrl(),
						AlarmsResponse.class, RetryPolicies.create(0), listener, errorListener);
		RequestManager.getInstance(context).addToQueue(request, tag);
	}

	/**
	 * Logs endpoint and body, then sends through ApiManager instead of the request queue; all
	 * three callback outcomes end in exactly one call to listener or errorListener.
	 */
	public static void setAlarm(final Context context, AlarmBody alarmBody, final Response.Listener<AlarmResponse> listener, final Response.ErrorListener errorListener, String tag) {
		Logger.debug(TAG, "setAlarm: url = " + AppConfig.getInstance(context).getSetAlarmUrl());
		Logger.debug(TAG, "setAlarm: requestBody = " + alarmBody);
		ApiManager.Companion.obtain(context).setAlarm(alarmBody, new ResponseCallback<Alarm>() {

			@Override
			public void onSuccess(Alarm response, ApiError error) {
				// A success callback can still carry an ApiError; its message is reported as a
				// failure and listener is not called.
				if (error != null) {
					errorListener.onErrorResponse(new VolleyError(error.getMessage()));
					return;
				}
				// A null Alarm still reaches listener, as an AlarmResponse with an empty options
				// list.
				listener.onResponse(toAlarmResponse(response));
			}

			@Override
			public void onError(int httpStatusCode, String error) {
				// The HTTP status code is dropped; only the message text reaches errorListener.
				errorListener.onErrorResponse(new VolleyError(error));
			}

			@Override
			public void onFailure(String error) {
				errorListener.onErrorResponse(new VolleyError(error));
			}
		});
	}

	/**
	 * Always returns a non-null AlarmResponse whose list holds zero or one AlarmOptions, copied
	 * field by field from the first entry only. Example: a result with three entries gives one
	 * option built from entry 0; a null response, null result, or null or empty entry list gives
	 * an empty list.
	 */
	private static AlarmResponse toAlarmResponse(Alarm response) {
		AlarmResponse alarmResponse = new AlarmResponse();
		AlarmList alarmList = new AlarmList();
		ArrayList<AlarmOptions> optionsList = new ArrayList<>();
		AlarmOptions alarmOptions = new AlarmOptions();
		if (response != null) {
			AlarmResult alarmResult = response.getResult();
			if (alarmResult != null) {
				List<AlarmEntry> alarmEntryList = alarmResult.getEntries();
				if (alarmEntryList != null && !alarmEntryList.isEmpty()) {
					AlarmEntry alarmEntry = alarmEntryList.get(0);
					alarmOptions.id = alarmEntry.getId();
					alarmOptions.name = alarmEntry.getName();
					alarmOptions.time = alarmEntry.getTime();
					alarmOptions.weekdays = alarmEntry.getWeekdays();
					alarmOptions.enabled = alarmEntry.getEnabled();
					alarmOptions.channelId = alarmEntry.getChannelId();
					alarmOptions.volume = alarmEntry.getVolume();
					alarmOptions.snooze = alarmEntry.getSnooze();
					alarmOptions.content = alarmEntry.getContent();
					alarmOptions.status = alarmEntry.getStatus();
					alarmOptions.errorCode = alarmEntry.getErrorCode();
					optionsList.add(alarmOptions);
				}
			}
		}
		// The list is set even when empty, so readers get an empty list rather than none.
		alarmList.setOptions(optionsList);
		alarmResponse.setAlarmList(alarmList);
		return alarmResponse;
	}

	/**
	 * GETs the alarm endpoint with params as query string and parses straight into AlarmResponse,
	 * the same type setAlarm builds by hand.
	 */
	public static void requestAlarm(Context context, Bundle params, Response.Listener<AlarmResponse> listener,
							     Response.ErrorListener errorListener, String tag) {
	    JsonRequest<AlarmResponse> request =
			    new JsonRequest<>(Request.Method.GET, AppConfig.getInstance(context).getAlarmUrl()+UrlParams.toQueryString(params),
							    AlarmResponse.class, RetryPolicies.create(0), listener, errorListener);
	    RequestManager.getInstance(context).addToQueue(request, tag);
	}

	/**
	 * Note the argument order differs here: tag comes before the listeners. Posts requestBody to
	 * the contact endpoint and parses the reply as MessageResponse.
	 */
	public static void sendContactRequest(Context context, ContactRequest requestBody, String tag, Response.Listener<MessageResponse> listener, Response.ErrorListener errorListener) {
		PostRequest<MessageResponse> request =
				new PostRequest<>(AppConfig.getInstance(context).getContactUrl(), requestBody, MessageResponse.class, RetryPolicies.create(0), listener, errorListener);
		RequestManager.getInstance(context).addToQueue(request, tag);
	}

	/**
	 * Loads all texts and delivers the text of the first entry whose type equals type;
	 * TextUtils.equals also matches when both are null. Load failures go straight to
	 * errorListener; no match gives a VolleyError naming the type.
	 */
	public static void fetchText(Context context, final String type, final Response.Listener<String> listener,
															final Response.ErrorListener errorListener, String tag) {
		loadTexts(context, new Response.Listener<TextsResponse>() {
			@Override
			public void onResponse(TextsResponse response) {
				// Without a listener the response is dropped and no error is reported either.
				if (listener == null) {
					return;
				}
				// The loop stops at the first match, so later entries of the same type are
				// ignored.
				for (TextEntry textEntry : response.getContent().getTexts()) {
					if (TextUtils.equals(textEntry.getType(), type)) {
						listener.onResponse(textEntry.getText());
						return;
					}
				}
				if (errorListener != null) {
					errorListener.onErrorResponse(new VolleyError("Text with type: \"" + type + "\" not found!"));
				}
			}
		}, errorListener, tag);
	}

	/**
	 * GETs the texts endpoint with no query parameters; used by fetchText.
	 */
	private static void loadTexts(Context context, Response.Listener<TextsResponse> listener,
																Response.ErrorListener errorListener, String tag) {
		JsonRequest<TextsResponse> request =
				new JsonRequest<>(Request.Method.GET, AppConfig.getInstance(context).getTextsUrl(),
						TextsResponse.class, RetryPolicies.create(0), listener, errorListener);
		RequestManager.getInstance(context).addToQueue(request, tag);
	}
}

package com.obvetix.radiolikemee.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.model.dto.AlarmsResponse;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URLs of the legacy endpoints. Their paths come from the app config (applyResponse) and are
 * resolved against the current base URL on every call, so they follow the base-URL setting.
 */
public class AppConfig {

	private static AppConfig instance;

	private final Context context;
	private final SharedPreferences preferences;

	private AppConfig(Context context) {
		this.context = context.getApplicationContext();
		preferences = this.context.getSharedPreferences("de.antennemv.extra.app-config", Context.MODE_PRIVATE);
	}

	public static synchronized AppConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfig(context);
		}
		return instance;
	}

	/**
	 * Stores the paths that the config names; a missing one keeps its previous value.
	 */
	public void applyResponse(Context context, AlarmsResponse response) {
		AlarmsResponse.Urls urls = response == null ? null : response.getUrls();
		if (urls == null) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		put(editor, "content", urls.getContent());
		put(editor, "settings", urls.getSettings());
		put(editor, "tones", urls.getTones());
		put(editor, "alarm", urls.getAlarm());
		put(editor, "setAlarm", urls.getSetAlarm());
		put(editor, "contact", urls.getContact());
		put(editor, "texts", urls.getTexts());
		editor.apply();
	}

	private static void put(SharedPreferences.Editor editor, String key, String path) {
		if (path != null) {
			editor.putString(key, path);
		}
	}

	public String getConfigUrl() {
		return resolve("22/config.json");
	}

	public String getContentUrl() {
		return url("content");
	}

	public String getSettingsUrl() {
		return url("settings");
	}

	public String getTonesUrl() {
		return url("tones");
	}

	public String getAlarmUrl() {
		return url("alarm");
	}

	public String getSetAlarmUrl() {
		return url("setAlarm");
	}

	public String getContactUrl() {
		return url("contact");
	}

	public String getTextsUrl() {
		return url("texts");
	}

	/**
	 * The stored path for key (the key itself by default) against the base URL.
	 */
	private String url(String key) {
		return resolve(preferences.getString(key, key));
	}

	private String resolve(String path) {
		try {
			return new URL(new URL(ApiManager.baseUrl(context)), path).toString();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}
}

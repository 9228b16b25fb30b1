/*
 * Scans server home sections of type "service" and stores the channel URLs of items named weather,
 * traffic, news, radio news or comedy through AlarmDefaults, matching against localized names.
 */
package com.obvetix.radiolikemee.parse;

import android.content.Context;
import android.text.TextUtils;

import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.model.ChannelItem;
import com.obvetix.radiolikemee.model.HomeSection;

import de.antennemv.extra.R;

import java.util.List;

/**
 * Kept but marked deprecated, so callers are warned at compile time.
 */
@Deprecated
public class HomeSectionStore {

	/**
	 * Stores content items of type "service" for alarms.
	 * @param sections the sections retrieved from server
	 * @param context  the context
	 */
	public static void handleServiceSections(List<HomeSection> sections, Context context) {
		// Sections of any other type are skipped entirely.
		for (HomeSection section : sections) {
			if (TextUtils.equals(section.getType(), "service")) {
				for (ChannelItem item : section.getItems()) {
					// Names are compared case-insensitively with the current locale's strings, so
					// the same server data can match differently per language; the checks are
					// independent, so an item matching several names is saved under each.
					if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.cont_weather))) {
						AlarmDefaults.saveWeather(context, item.getChannelUrl());
					}
					if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.cont_traffic))) {
						AlarmDefaults.saveTraffic(context, item.getChannelUrl());
					}
					if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.cont_news))) {
						AlarmDefaults.saveNews(context, item.getChannelUrl());
					}
					if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.cont_radio_news))) {
						AlarmDefaults.saveRadioNews(context, item.getChannelUrl());
					}
					if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.cont_comedy))) {
						AlarmDefaults.saveComedy(context, item.getChannelUrl());
					}
				}
			}
		}
	}

}

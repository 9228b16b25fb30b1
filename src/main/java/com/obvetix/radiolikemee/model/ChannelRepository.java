package com.obvetix.radiolikemee.model;

import android.content.Context;
import android.text.TextUtils;

import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.parse.JsonParser;
import com.obvetix.regiocastapi.model.Section;
import com.obvetix.regiocastapi.model.StartPage;

/**
 * The channel items of the stored start page, found by their media id (the element id).
 */
public final class ChannelRepository {

    private final Context context;

    private ChannelRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChannelRepository getInstance(Context context) {
        return new ChannelRepository(context);
    }

    /** Null when nothing is stored or no item has that media id. */
    public ChannelItem findByMediaId(String mediaId) {
        StartPage startPage = JsonParser.fromJson(AlarmDefaults.getStartPage(context), StartPage.class);
        if (startPage == null || startPage.getSections() == null) {
            return null;
        }
        for (Section section : startPage.getSections()) {
            if (section.getElements() == null) {
                continue;
            }
            for (ChannelItem item : ChannelItem.fromElements(section.getElements(), true, context)) {
                if (TextUtils.equals(item.getElementId(), mediaId)) {
                    return item;
                }
            }
        }
        return null;
    }
}

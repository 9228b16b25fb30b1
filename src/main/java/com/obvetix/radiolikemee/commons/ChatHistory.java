/*
 * Keeps the messenger's items in one preferences entry as a JSON array of objects with "kind" and
 * "item". The kind is the item's simple class name and the item is its Gson tree. load reads the
 * array front to back and rebuilds each entry as the class whose simple name matches. save
 * overwrites the whole history, so it must get the complete list.
 */
package com.obvetix.radiolikemee.commons;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.AudioItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.ImageItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.MessengerItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.ResponseTextItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.TextItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The messenger's history, kept across restarts: each item as JSON with its kind, in order.
 */
public class ChatHistory {

    private static final String PREFS = "de.antennemv.extra.chat";
    private static final String KEY = "history";
    /**
     * Only these four classes can be read back; an item of any other class is saved but skipped on
     * load.
     */
    private static final List<Class<? extends MessengerItem>> KINDS =
            Arrays.asList(TextItem.class, ImageItem.class, AudioItem.class, ResponseTextItem.class);
    private static final Gson GSON = new Gson();

    public static List<MessengerItem> load(Context context) {
        List<MessengerItem> items = new ArrayList<>();
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        // Before the first save there is no entry, so an empty list is returned.
        if (json == null) {
            return items;
        }
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            for (Class<? extends MessengerItem> kind : KINDS) {
                if (kind.getSimpleName().equals(entry.get("kind").getAsString())) {
                    // A match adds the entry in its stored position, so the history keeps its
                    // saved order.
                    items.add(GSON.fromJson(entry.get("item"), kind));
                }
            }
        }
        return items;
    }

    public static void save(Context context, List<MessengerItem> items) {
        JsonArray array = new JsonArray();
        for (MessengerItem item : items) {
            JsonObject entry = new JsonObject();
            entry.addProperty("kind", item.getClass().getSimpleName());
            // Each item is stored as its own tree next to its kind, so load knows which class to
            // rebuild before reading the fields.
            entry.add("item", GSON.toJsonTree(item));
            array.add(entry);
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, array.toString()).apply();
    }
}

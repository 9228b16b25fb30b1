package com.obvetix.radiolikemee.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * Reads deep links. The kind of command is the link's last path segment (or its host, for a link
 * without a path), e.g. {@code .../stream?id=X}, {@code .../podcast-episode?id=X},
 * {@code .../messenger}; its value is the "id" (or "url") parameter. "message" is the text shown
 * for it and "confirm" a question asked before it runs, which only a push may ask.
 */
public class CommandParser {

    private CommandParser() {
    }

    public static CommandNew parse(Uri uri, String id, Boolean fromPush) {
        String value = uri.getQueryParameter("id");
        if (value == null) {
            value = uri.getQueryParameter("url");
        }
        String confirmation = Boolean.TRUE.equals(fromPush) ? uri.getQueryParameter("confirm") : null;
        return new CommandNew(typeOf(kindOf(uri)), value, id, uri.getQueryParameter("message"), confirmation);
    }

    static String kindOf(Uri uri) {
        if (uri.isOpaque()) {
            return uri.getSchemeSpecificPart();
        }
        List<String> segments = uri.getPathSegments();
        String kind = segments.isEmpty() ? uri.getHost() : segments.get(segments.size() - 1);
        return kind == null ? "" : kind.toLowerCase(Locale.ROOT);
    }

    private static CommandNew.CommandType typeOf(String kind) {
        switch (kind) {
            case "stream":
                return CommandNew.CommandType.STREAM;
            case "web":
                return CommandNew.CommandType.WEB;
            case "audio":
                return CommandNew.CommandType.AUDIO;
            case "podcast-episode":
                return CommandNew.CommandType.PODCAST_EPISODE;
            case "podcast":
                return CommandNew.CommandType.PODCAST;
            case "podcast-serie":
            case "podcast-series":
                return CommandNew.CommandType.PODCAST_SERIE;
            case "alarm":
                return CommandNew.CommandType.ALARM;
            case "messenger":
                return CommandNew.CommandType.MESSENGER;
            default:
                return CommandNew.CommandType.HOME;
        }
    }

    /**
     * Launch links of the older form: {@code smartlink:messenger} (also sleep_aid, alarm_overview)
     * opens a smart link; any other link plays the channel named by its "id" parameter or last
     * path segment.
     */
    public static class UriCommandFactory {

        public static Command create(Uri uri, String id, boolean fromPush) {
            if (TextUtils.equals(uri.getScheme(), "smartlink")) {
                return new Command(Command.Type.SMART_LINK, uri.getSchemeSpecificPart(), id);
            }
            String channel = uri.isOpaque() ? uri.getSchemeSpecificPart() : uri.getQueryParameter("id");
            if (channel == null) {
                channel = kindOf(uri);
            }
            return new Command(Command.Type.CHANNEL, channel, id);
        }
    }
}

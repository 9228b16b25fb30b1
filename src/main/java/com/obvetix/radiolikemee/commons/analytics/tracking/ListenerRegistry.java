/*
 * Gathers listener actions in memory as pipe-joined strings and passes them to the event log when
 * flushed. Each public track method fixes an action name and hands its arguments to one
 * synchronized record step, which drops the event when there is no context or tracking is off. The
 * pending list belongs to a process-wide singleton, and record, getPendingEvents and flush all
 * lock on it, so a copy or a flush never sees a half-added event. Events live only until flush
 * clears them.
 */
package com.obvetix.radiolikemee.commons.analytics.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.logging.EventLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener measurement: collects what the listener does (action, name, value) while the
 * user's tracking consent is on, and hands the collected events on at flush (the app's end of
 * the measurement, whose receiving side is outside the code: here the event log).
 */
public class ListenerRegistry {
    /**
     * Created lazily on the first getInstance call; the context passed there is not kept.
     */
    private static ListenerRegistry instance;

    /**
     * Each entry has the form action|name|value and is removed only by flush.
     */
    private final List<String> pending = new ArrayList<>();

    public static synchronized ListenerRegistry getInstance(Context context) {
        // The method is synchronized on the class, so two threads cannot each build an instance.
        if (instance == null) instance = new ListenerRegistry();
        return instance;
    }

    /**
     * Consent is checked when an event is recorded, so events recorded before tracking was
     * switched off stay queued and are still flushed.
     */
    private synchronized void record(Context context, String action, String name, String value) {
        if (context == null || !UserPreferences.getInstance(context).isTrackingEnabled()) return;
        // String.valueOf turns a null name or value into the text "null": trackLogout records
        // "logout|null|null", and trackStreamPlay with "Jazz" records "stream_play|Jazz|null".
        pending.add(TextUtils.join("|", new String[]{action, String.valueOf(name), String.valueOf(value)}));
    }

    /** The events collected since the last flush. */
    public synchronized List<String> getPendingEvents() {
        // A copy, so callers cannot change the queue, and later records do not appear in a list
        // already returned.
        return new ArrayList<>(pending);
    }

    /**
     * Logs each event in recording order, then empties the queue; holding the lock through both
     * steps means no event can be added between logging and clearing and then be lost.
     */
    public synchronized void flush(Context context) {
        for (String event : pending) {
            EventLogger.log(context, "ListenerRegistry", event);
        }
        pending.clear();
    }

    public void trackSignupStart(Context context) {
        record(context, "signup_start", null, null);
    }

    public void trackRegister(Context context) {
        record(context, "register", null, null);
    }

    public void trackLogout(Context context) {
        record(context, "logout", null, null);
    }

    public void trackStreamPlay(Context context, String name) {
        record(context, "stream_play", name, null);
    }

    public void trackStreamStop(Context context, String name) {
        record(context, "stream_stop", name, null);
    }

    public void trackStreamInfo(Context context, String name) {
        record(context, "stream_info", name, null);
    }

    public void trackAlarmSet(Context context, String name) {
        record(context, "alarm_set", name, null);
    }

    public void trackSeriesInfoViewed(Context context, String name) {
        record(context, "series_info_viewed", name, null);
    }

    public void trackSeriesViewed(Context context, String name) {
        record(context, "series_viewed", name, null);
    }

    public void trackAudioPlay(Context context, String name) {
        record(context, "audio_play", name, null);
    }

    public void trackSeriesFollowed(Context context, String name) {
        record(context, "series_followed", name, null);
    }

    public void trackSeriesUnfollowed(Context context, String name) {
        record(context, "series_unfollowed", name, null);
    }

    public void trackStreamFollowed(Context context, String name) {
        record(context, "stream_followed", name, null);
    }

    public void trackStreamUnfollowed(Context context, String name) {
        record(context, "stream_unfollowed", name, null);
    }

    public void trackLogin(Context context, String name) {
        record(context, "login", name, null);
    }

    /**
     * The minutes arrive as text and land in the value slot.
     */
    public void trackListenDuration(Context context, String name, String minutes) {
        record(context, "listen_duration", name, minutes);
    }

    /**
     * Episode events put the series name in the name slot and the episode in the value slot.
     */
    public void trackEpisodeStarted(Context context, String seriesName, String episode) {
        record(context, "episode_started", seriesName, episode);
    }

    public void trackEpisodeDownloaded(Context context, String seriesName, String episode) {
        record(context, "episode_downloaded", seriesName, episode);
    }

    public void trackEpisodeInfoViewed(Context context, String seriesName, String episode) {
        record(context, "episode_info_viewed", seriesName, episode);
    }

    public void trackEpisodeMarkedListened(Context context, String seriesName, String episode) {
        record(context, "episode_marked_listened", seriesName, episode);
    }

    public void trackEpisodeFirstQuartile(Context context, String seriesName, String episode) {
        record(context, "episode_first_quartile", seriesName, episode);
    }

    public void trackEpisodeSecondQuartile(Context context, String seriesName, String episode) {
        record(context, "episode_second_quartile", seriesName, episode);
    }

    public void trackEpisodeThirdQuartile(Context context, String seriesName, String episode) {
        record(context, "episode_third_quartile", seriesName, episode);
    }

    public void trackEpisodeFourthQuartile(Context context, String seriesName, String episode) {
        record(context, "episode_fourth_quartile", seriesName, episode);
    }
}

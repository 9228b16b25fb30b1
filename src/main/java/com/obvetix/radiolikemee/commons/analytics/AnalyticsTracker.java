package com.obvetix.radiolikemee.commons.analytics;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.obvetix.radiolikemee.commons.Gender;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.commons.analytics.tracking.ListenerRegistry;
import com.obvetix.radiolikemee.model.ChannelItem;
import com.obvetix.radiolikemee.music.MusicPlayer;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.regiocastapi.model.Taxonomy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.antennemv.extra.R;

/**
 * Analytics and tracking helpers.
 */
public class AnalyticsTracker {
    // --- Consent state queries ---

    public static boolean isAdjustEnabled(Context context) {
        // Each query returns false for a null context instead of reading preferences.
        return context != null && UserPreferences.getInstance(context).isAdjustEnabled();
    }

    public static boolean isTrackingEnabled(Context context) {
        return context != null && UserPreferences.getInstance(context).isTrackingEnabled();
    }

    public static boolean isFirebaseAnalyticsEnabled(Context context) {
        // Backed by the flag written by setFirebaseAnalyticsEnabled and applied as the Firebase
        // Analytics collection switch at startup.
        return context != null && UserPreferences.getInstance(context).isFirebaseAnalyticsEnabled();
    }

    public static boolean isCrashReportingEnabled(Context context) {
        return context != null && UserPreferences.getInstance(context).isCrashlyticsEnabled();
    }

    public static boolean isKruxTrackingEnabled(Context context) {
        // Backed by the flag written by setKruxTrackingEnabled. applyStoredConsents uses it to
        // decide whether Krux is initialised.
        return context != null && UserPreferences.getInstance(context).isKruxTrackingEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        return context != null && UserPreferences.getInstance(context).isLocationEnabled();
    }

    // --- Analytics initialisation ---

    /**
     * Initializes analytics and tracking services.
     * <p>
     * Sets up the Adjust SDK and registers lifecycle callbacks
     * for automatic event tracking. Also enables or disables collection on the analytics
     * SDKs based on the user's current consent choices stored in [UserPreferences].
     * </p>
     *
     * @param application The application instance
     */
    public static void initAnalytics(Application application) {
        String adjustAppToken = application.getResources().getString(R.string.adjust_app_token);

        // The stored Adjust consent is applied before Adjust.onCreate starts the SDK.
        Adjust.setEnabled(AnalyticsTracker.isAdjustEnabled(application.getApplicationContext()));

        AdjustConfig config = new AdjustConfig(application, adjustAppToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        // SDK logging is suppressed, events are buffered and may be sent in the background, always
        // against the production environment.
        config.setLogLevel(LogLevel.SUPRESS);
        config.setEventBufferingEnabled(true);
        config.setSendInBackground(true);
        Adjust.onCreate(config);

        // Respect previously stored user consent preferences on startup
        applyStoredConsents(application);

        // Registered last, after the stored consents have been applied to the SDKs.
        application.registerActivityLifecycleCallbacks(new LifecycleTracker());
    }

    /**
     * Applies the stored user consent preferences to the respective analytics SDKs.
     * Called from {@link #initAnalytics(Application)}.
     */
    private static void applyStoredConsents(Context context) {
        // Krux SDK: initialize tracking with stored consent
        if (AnalyticsTracker.isKruxTrackingEnabled(context)) {
            // When the stored flag is off, nothing is sent to Krux at startup. A withdrawal is
            // only sent from setKruxTrackingEnabled.
            EventTracker.initKrux(context);
        }

        // Firebase Analytics: collection consent
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(AnalyticsTracker.isFirebaseAnalyticsEnabled(context));

        // Crashlytics: crash reporting consent
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(AnalyticsTracker.isCrashReportingEnabled(context));
    }

    // --- Consent setters ---

    /**
     * Enables or disables Firebase Analytics data collection.
     * Persists the preference to [UserPreferences].
     *
     * @param context Android context for persistence
     * @param enabled Whether analytics collection should be enabled
     */
    public static void setFirebaseAnalyticsEnabled(Context context, boolean enabled) {
        // With a null context neither the preference nor the SDK state changes.
        if (context != null) {
            UserPreferences.getInstance(context).setFirebaseAnalyticsEnabled(enabled);
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled);
        }
    }

    /**
     * Enables or disables Firebase Crashlytics crash reporting.
     * Persists the preference to [UserPreferences].
     *
     * @param context Android context for persistence
     * @param enabled Whether crash reporting should be enabled
     */
    public static void setCrashlyticsEnabled(Context context, boolean enabled) {
        if (context != null) {
            UserPreferences.getInstance(context).setCrashlyticsEnabled(enabled);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
        }
    }

    /**
     * Enables or disables Adjust analytics tracking.
     * Persists the preference to [UserPreferences].
     *
     * @param context Android context for persistence
     * @param enabled Whether Adjust tracking should be enabled
     */
    public static void setAdjustEnabled(Context context, boolean enabled) {
        if (context != null) {
            UserPreferences.getInstance(context).setAdjustEnabled(enabled);
            Adjust.setEnabled(enabled);
        }
    }

    /**
     * Persists the preference to [UserPreferences] and initializes Krux when
     * enabled, or sends the withdrawn consent to Krux when disabled.
     *
     * @param context Android context for persistence
     * @param enabled Whether the setting should be enabled
     */
    public static void setKruxTrackingEnabled(Context context, boolean enabled) {
        // Enabling initialises Krux on every call. Disabling also sends the withdrawn consent to
        // Krux instead of only clearing the flag.
        if (context != null) {
            UserPreferences.getInstance(context).setKruxTrackingEnabled(enabled);
            if (enabled) {
                EventTracker.initKrux(context);
            } else {
                EventTracker.sendKruxConsent(context, false);
            }
        }
    }

    /**
     * Enables or disables screen/fragment view tracking.
     * Persists the preference to [UserPreferences].
     */
    public static void setFragmentTracking(Fragment fragment, boolean enabled) {
        // Only the preference write depends on the context. applyTracking is called even when it
        // is null.
        Context context = fragment.getContext();
        if (context != null) {
            UserPreferences.getInstance(context).setTrackingEnabled(enabled);
        }
        MusicPlayer.applyTracking(fragment);
    }

    /**
     * Enables or disables activity view tracking.
     * Persists the preference to [UserPreferences].
     */
    public static void setActivityTracking(FragmentActivity activity, boolean enabled) {
        // applyTracking runs whether or not the application is available.
        Application application = activity.getApplication();
        if (application != null) {
            UserPreferences.getInstance(application).setTrackingEnabled(enabled);
        }
        MusicPlayer.applyTracking(activity);
    }

    /**
     * Enables all analytics tracking for the app.
     */
    public static void setAllTrackingEnabled(FragmentActivity activity) {
        // Turns on every stored consent flag, location included, each through its own setter so
        // that the SDK state is applied too.
        setKruxTrackingEnabled(activity, true);
        setFirebaseAnalyticsEnabled(activity, true);
        setCrashlyticsEnabled(activity, true);
        setAdjustEnabled(activity, true);
        setActivityTracking(activity, true);
        setLocationEnabled(activity, true);
    }

    /**
     * Enables or disables location data collection.
     * Persists the preference to [UserPreferences].
     *
     * @param context Android context for persistence
     * @param enabled Whether location data should be collected
     */
    public static void setLocationEnabled(Context context, boolean enabled) {
        if (context != null) {
            UserPreferences.getInstance(context).setLocationEnabled(enabled);
        }
    }

    /**
     * Tracks app open event.
     */
    public static void trackAppOpen(Context context) {
        SqsEventSender.queueEvent(context, "app", "open");
        EventTracker.trackEvent(context, "open", null);

        String adjustOpenToken = context.getResources().getString(R.string.token_open);
        TokenTracker.trackToken(context, adjustOpenToken);
    }

    /**
     * Forwards a flush to the listener registry.
     */
    public static void trackAnalyticsFlush(Context context) {
        ListenerRegistry.getInstance(context).flush(context);
    }

    /**
     * Tracks when user taps close button.
     */
    public static void trackCloseTap(Context context) {
        String adjustCloseToken = context.getResources().getString(R.string.token_close);
        TokenTracker.trackToken(context, adjustCloseToken);
    }

    /**
     * Tracks the alarm sound token.
     */
    public static void trackAlarmSoundToken(Context context) {
        TokenTracker.trackToken(context, context.getResources().getString(R.string.token_alarm_sound));
    }

    /**
     * Tracks the radio token.
     */
    public static void trackRadioToken(Context context) {
        TokenTracker.trackToken(context, context.getResources().getString(R.string.token_radio));
    }

    /**
     * Tracks registration completion.
     */
    public static void trackRegistered(Context context) {
        // trackRegistered and trackFacebookLogin send the same SQS triple and "user_action" event.
        // They differ only in the ListenerRegistry label and the Adjust token.
        ListenerRegistry.getInstance(context).trackLogin(context, "registered");

        String adjustEmailToken = context.getResources().getString(R.string.token_email);
        TokenTracker.trackToken(context, adjustEmailToken);
        EventTracker.trackEvent(context, "user_action", null);
        SqsEventSender.sendToQueue(context, "login", "login", "login");
    }

    /**
     * Tracks Facebook login.
     */
    public static void trackFacebookLogin(Context context) {
        ListenerRegistry.getInstance(context).trackLogin(context, "facebook");
        String adjustFacebookToken = context.getResources().getString(R.string.token_facebook);
        TokenTracker.trackToken(context, adjustFacebookToken);
        EventTracker.trackEvent(context, "user_action", null);
        SqsEventSender.sendToQueue(context, "login", "login", "login");
    }

    /**
     * Tracks the start of the signup flow.
     */
    public static void trackSignupStart(Context context) {
        ListenerRegistry.getInstance(context).trackSignupStart(context);
    }

    /**
     * Tracks when user chooses to register.
     */
    public static void trackRegisterYes(Context context) {
        ListenerRegistry.getInstance(context).trackRegister(context);
        SqsEventSender.sendToQueue(context, "login", "register", "yes");
    }

    /**
     * Tracks generic user action.
     */
    public static void trackUserAction(Context context) {
        EventTracker.trackEvent(context, "user_action", null);
    }

    /**
     * Tracks user logout.
     */
    public static void trackLogout(Context context) {
        ListenerRegistry.getInstance(context).trackLogout(context);
        SqsEventSender.sendToQueue(context, "login", "login", "no login");
    }

    /**
     * Tracks stream playback start.
     */
    public static void trackStreamPlay(Context context, String mediaId, String streamName, String stationId) {
        ListenerRegistry.getInstance(context).trackStreamPlay(context, streamName);
        SqsEventSender.sendToQueue(context, "stream", "play", streamName);
        String adjustPlayToken = context.getResources().getString(R.string.token_play);
        TokenTracker.trackToken(context, adjustPlayToken);
        Bundle bundle = new Bundle();
        bundle.putString("user_stream_name", streamName);
        bundle.putString("user_stream_media_id", mediaId);
        bundle.putString("user_stream_station_id", stationId);
        EventTracker.trackEvent(context, "play", bundle);
    }

    /**
     * Tracks stream playback stop.
     */
    public static void trackStreamStop(Context context, String streamName, String mediaId, String stationId, long elapsedSeconds) {
        ListenerRegistry.getInstance(context).trackStreamStop(context, streamName);
        SqsEventSender.sendToQueue(context, "stream", "stop", streamName);
        String adjustStopToken = context.getResources().getString(R.string.token_stop);
        TokenTracker.trackToken(context, adjustStopToken);
        Bundle bundle = new Bundle();
        bundle.putString("user_stream_name", streamName);
        bundle.putLong("user_stream_elapsed_time", elapsedSeconds);
        bundle.putString("user_stream_media_id", mediaId);
        bundle.putString("user_stream_station_id", stationId);
        EventTracker.trackEvent(context, "stop", bundle);
    }

    /**
     * Tracks stream info/view.
     */
    public static void trackStreamInfo(Context context, String streamName) {
        ListenerRegistry.getInstance(context).trackStreamInfo(context, streamName);
    }

    /**
     * Tracks time spent listening to a stream.
     */
    public static void trackListenDuration(Context context, String streamName, long durationMins) {
        // The duration reaches ListenerRegistry and SQS as a string before the token is picked. A
        // zero duration is therefore still sent to both before listenDurationLabel throws.
        String duration = String.valueOf(durationMins);
        ListenerRegistry.getInstance(context).trackListenDuration(context, streamName, duration);
        SqsEventSender.sendToQueue(context, streamName, "listen", duration);
        String adjustToken = listenDurationLabel(context, durationMins);
        TokenTracker.trackToken(context, adjustToken);
    }

    /**
     * Picks the token for durationMins. Throws when durationMins is 0;
     * durations below 60 minutes have no bucket (null: no token is sent).
     */
    private static String listenDurationLabel(Context context, long durationMins) {
        if (durationMins == 0) {
            throw new IllegalStateException("Minutes interval should never be 0!");
        }

        Resources resources = context.getResources();
        // Example: 90 gives the 60..119 token and 240 the 240..479 token, 960 the last one; 30 and
        // negative values give none.
        if (durationMins >= 60 && durationMins < 120) {
            return resources.getString(R.string.token_listen_60_119);
        } else if (durationMins >= 120 && durationMins < 240) {
            return resources.getString(R.string.token_listen_120_239);
        } else if (durationMins >= 240 && durationMins < 480) {
            return resources.getString(R.string.token_listen_240_479);
        } else if (durationMins >= 480 && durationMins < 960) {
            return resources.getString(R.string.token_listen_480_959);
        } else if (durationMins >= 960) {
            return resources.getString(R.string.token_listen_960_and_over);
        }
        return null;
    }

    /**
     * Tracks a new registration, including anonymised user attributes.
     */
    public static void trackRegistration(Context context, String email, String birthday, Gender gender, String zipCode) {
        // A null gender gives an empty register_prefix. The code is lowercased with the default
        // locale.
        String genderCode = gender != null ? gender.getCode() : "";
        Bundle bundle = new Bundle();
        // The email is only sent hashed. A null email or birthday becomes a null entry.
        bundle.putString("register_email_sha", email != null ? NetworkUtils.sha256(email) : null);
        bundle.putString("register_alter", birthday != null ? NetworkUtils.getAge(birthday) : null);
        bundle.putString("register_alter_range", birthday != null ? NetworkUtils.getAgeRange(birthday) : null);
        bundle.putString("register_prefix", genderCode.toLowerCase());
        bundle.putString("register_zip_code", zipCode);
        EventTracker.trackEvent(context, "user_action", bundle);
    }

    /**
     * Tracks sleep timer activation.
     */
    public static void trackSleepTimer(Context context) {
        EventTracker.trackEvent(context, "sleep", null);
    }

    /**
     * Tracks a message sent via the messenger.
     */
    public static void trackMessengerSend(Context context, String label) {
        SqsEventSender.sendToQueue(context, "messenger", "send", label);
        EventTracker.trackEvent(context, "send", null);
    }

    /**
     * Tracks an alarm being set.
     */
    public static void trackAlarmSet(Context context, String label) {
        ListenerRegistry.getInstance(context).trackAlarmSet(context, label);
        SqsEventSender.sendToQueue(context, "alarm", "set", label);
        EventTracker.trackEvent(context, "set", null);
    }

    /**
     * Tracks episode started.
     */
    public static void trackEpisodeStarted(Context context, String episodeDate, String episodeTitle, Taxonomy taxonomy, String seriesTitle) {
        // Example: "12" and "Intro" give "12 - Intro".
        String episode = episodeDate + " - " + episodeTitle;
        ListenerRegistry.getInstance(context).trackEpisodeStarted(context, seriesTitle, episode);
        SqsEventSender.sendToQueue(context, "podcast_episode", "episode_started", episodeTitle(episodeDate, episodeTitle, seriesTitle));
        Bundle bundle = new Bundle();
        bundle.putString("current_episode_name", episodeTitle);
        // episodeDate must parse as an integer, or this throws after the ListenerRegistry and SQS
        // events have already gone out. trackEpisodeStopped sends the same key as a string.
        bundle.putInt("current_episode_number", Integer.valueOf(episodeDate));
        bundle.putParcelable("current_taxonomy", taxonomy);
        bundle.putString("current_series_name", seriesTitle);
        EventTracker.trackEvent(context, "podcast_episode_play", bundle);
    }

    /**
     * Tracks episode stopped.
     */
    public static void trackEpisodeStopped(Context context, String episodeTitle, String seriesTitle, String episodeDate, long elapsedSeconds) {
        Bundle bundle = new Bundle();
        bundle.putString("current_episode_name", episodeTitle);
        bundle.putString("current_series_name", seriesTitle);
        bundle.putString("current_episode_number", episodeDate);
        bundle.putLong("current_series_elapsed_seconds", elapsedSeconds);
        EventTracker.trackEvent(context, "podcast_episode_stop", bundle);
    }

    /**
     * Tracks episode download.
     */
    public static void trackEpisodeDownloaded(Context context, String episodeDate, String episodeName, String seriesName, Taxonomy taxonomy) {
        String episode = episodeDate + " - " + episodeName;
        ListenerRegistry.getInstance(context).trackEpisodeDownloaded(context, seriesName, episode);
        SqsEventSender.sendToQueue(context, "podcast_episode", "downloaded", episodeTitle(episodeDate, episodeName, seriesName));
        Bundle bundle = new Bundle();
        bundle.putString("current_episode_name", episodeName);
        bundle.putString("current_series_name", seriesName);
        bundle.putParcelable("current_taxonomy", taxonomy);
        EventTracker.trackEvent(context, "podcast_episode_download", bundle);
    }

    /**
     * Tracks episode info view.
     */
    public static void trackEpisodeInfoViewed(Context context, String episodeDate, String episodeName, String seriesName) {
        String episode = episodeDate + " - " + episodeName;
        ListenerRegistry.getInstance(context).trackEpisodeInfoViewed(context, seriesName, episode);
        SqsEventSender.sendToQueue(context, "podcast_episode", "info_viewed", episodeTitle(episodeDate, episodeName, seriesName));
    }

    /**
     * Tracks episode marked as listened.
     */
    public static void trackEpisodeMarkedListened(Context context, String episodeDate, String episodeName, String seriesName) {
        String episode = episodeDate + " - " + episodeName;
        ListenerRegistry.getInstance(context).trackEpisodeMarkedListened(context, seriesName, episode);
        SqsEventSender.sendToQueue(context, "podcast_episode", "marked_listened", episodeTitle(episodeDate, episodeName, seriesName));
    }

    /**
     * Tracks episode first quartile listened (25%).
     */
    public static void trackEpisodeListened1st(Context context, String episodeDate, String episodeName, String seriesName) {
        String episode = episodeDate + " - " + episodeName;
        ListenerRegistry.getInstance(context).trackEpisodeFirstQuartile(context, seriesName, episode);
        SqsEventSender.sendToQueue(context, "podcast_episode", "listened_1st_quartile", episodeTitle(episodeDate, episodeName, seriesName));
    }

    /**
     * Tracks episode second quartile listened (50%).
     */
    public static void trackEpisodeListened50(Context context, String episodeDate, String episodeName, String seriesName) {
        String episode = episodeDate + " - " + episodeName;
        ListenerRegistry.getInstance(context).trackEpisodeSecondQuartile(context, seriesName, episode);
        SqsEventSender.sendToQueue(context, "podcast_episode", "listened_2nd_quartile", episodeTitle(episodeDate, episodeName, seriesName));
    }

    /**
     * Tracks episode third quartile listened (75%).
     */
    public static void trackEpisodeListened75(Context context, String episodeDate, String episodeName, String seriesName) {
        String episode = episodeDate + " - " + episodeName;
        ListenerRegistry.getInstance(context).trackEpisodeThirdQuartile(context, seriesName, episode);
        SqsEventSender.sendToQueue(context, "podcast_episode", "listened_3rd_quartile", episodeTitle(episodeDate, episodeName, seriesName));
    }

    /**
     * Tracks episode fourth quartile listened (100%).
     */
    public static void trackEpisodeListened100(Context context, String episodeDate, String episodeName, String seriesName) {
        String episode = episodeDate + " - " + episodeName;
        ListenerRegistry.getInstance(context).trackEpisodeFourthQuartile(context, seriesName, episode);
        SqsEventSender.sendToQueue(context, "podcast_episode", "listened_4th_quartile", episodeTitle(episodeDate, episodeName, seriesName));
    }

    /**
     * Tracks series info view.
     */
    public static void trackSeriesInfoViewed(Context context, String seriesName) {
        ListenerRegistry.getInstance(context).trackSeriesInfoViewed(context, seriesName);
        SqsEventSender.sendToQueue(context, "podcast_series", "info_viewed", seriesName);
    }

    /**
     * Tracks series view.
     */
    public static void trackSeriesViewed(Context context, String seriesName, Taxonomy taxonomy) {
        ListenerRegistry.getInstance(context).trackSeriesViewed(context, seriesName);
        SqsEventSender.sendToQueue(context, "podcast_series", "viewed", seriesName);
        Bundle bundle = new Bundle();
        bundle.putString("current_series_name", seriesName);
        bundle.putParcelable("current_taxonomy", taxonomy);
        EventTracker.trackEvent(context, "podcast_series_view", bundle);
    }

    /**
     * Tracks general audio play event.
     */
    public static void trackAudioPlay(Context context, ChannelItem audioFile, String mediaType) {
        String audioName = audioFile.getName();
        ListenerRegistry.getInstance(context).trackAudioPlay(context, audioName);
        // Example: title "News" with "mp3" gives "News_MP3". A null mediaType throws here, after
        // the ListenerRegistry call.
        SqsEventSender.sendToQueue(context, "audio", "play", audioName + "_" + mediaType.toUpperCase());
        String adjustToken = context.getResources().getString(R.string.token_audio_play);
        TokenTracker.trackToken(context, adjustToken);
        Bundle bundle = new Bundle();
        bundle.putParcelable("audio_play_item", audioFile);
        EventTracker.trackEvent(context, "audio_play", bundle);
    }

    /**
     * Creates a composite key for podcast episode tracking:
     * "number - name#####seriesName".
     *
     * @param number     Episode number
     * @param name       Episode name/title
     * @param seriesName Series name/title
     * @return Composite key combining all three values
     */
    private static String episodeTitle(String number, String name, String seriesName) {
        // Example: "12", "Intro" and "Show" give "12 - Intro#####Show".
        return number + " - " + name + "#####" + seriesName;
    }

    /**
     * Tracks a follow or unfollow of a podcast series or a stream.
     */
    public static void setSeriesFollow(Context context, String name, Taxonomy taxonomy, String id, boolean follow, boolean isSeries) {
        // Exactly one branch runs: series follow, series unfollow, stream follow, or stream
        // unfollow through trackStreamUnfollowed. id is used only for streams and taxonomy only for
        // series.
        if (follow && isSeries) {
            trackSeriesFollowed(context, name, taxonomy);
        }
        if (follow == false && isSeries) {
            trackSeriesUnfollowed(context, name, taxonomy);
        }
        if (follow && isSeries == false) {
            trackStreamFollowed(context, name, id);
        }
        if (follow == false && isSeries == false) {
            trackStreamUnfollowed(context, name, id);
        }
    }

    /**
     * Private helper to track series follow event.
     */
    private static void trackSeriesFollowed(Context context, String name, Taxonomy taxonomy) {
        ListenerRegistry.getInstance(context).trackSeriesFollowed(context, name);
        SqsEventSender.sendToQueue(context, "podcast_series", "followed", name);
        String adjustToken = context.getResources().getString(R.string.token_add);
        TokenTracker.trackToken(context, adjustToken);
        Bundle bundle = new Bundle();
        bundle.putString("current_series_name", name);
        bundle.putParcelable("current_taxonomy", taxonomy);
        EventTracker.trackEvent(context, "podcast_series_follow", bundle);
    }

    /**
     * Private helper to track series unfollow event.
     */
    private static void trackSeriesUnfollowed(Context context, String name, Taxonomy taxonomy) {
        ListenerRegistry.getInstance(context).trackSeriesUnfollowed(context, name);
        SqsEventSender.sendToQueue(context, "podcast_series", "unfollowed", name);
        String adjustToken = context.getResources().getString(R.string.token_remove);
        TokenTracker.trackToken(context, adjustToken);
        Bundle bundle = new Bundle();
        bundle.putString("current_series_name", name);
        bundle.putParcelable("current_taxonomy", taxonomy);
        EventTracker.trackEvent(context, "podcast_series_unfollow", bundle);
    }

    /**
     * Private helper to track stream favorite event.
     */
    private static void trackStreamFollowed(Context context, String name, String id) {
        // A null or empty stream name skips all tracking for this event.
        if (TextUtils.equals(name, "") || name == null) {
            return;
        }
        ListenerRegistry.getInstance(context).trackStreamFollowed(context, name);
        // Uses queueEvent with the stream name as category, unlike series follows, which use
        // sendToQueue.
        SqsEventSender.queueEvent(context, name, "followed");
        String adjustToken = context.getResources().getString(R.string.token_add);
        TokenTracker.trackToken(context, adjustToken);
        Bundle bundle = new Bundle();
        bundle.putString("user_stream_favorite_name", name);
        bundle.putString("user_stream_favorite_id", id);
        EventTracker.trackEvent(context, "stream_follow", bundle);
    }

    /**
     * Private helper to track stream unfavorite event.
     */
    private static void trackStreamUnfollowed(Context context, String name, String id) {
        // Same guard as trackStreamFollowed. This method reports the unfollow path.
        if (TextUtils.equals(name, "") || name == null) {
            return;
        }
        ListenerRegistry.getInstance(context).trackStreamUnfollowed(context, name);
        SqsEventSender.queueEvent(context, name, "unfollowed");
        String adjustToken = context.getResources().getString(R.string.token_remove);
        TokenTracker.trackToken(context, adjustToken);
        Bundle bundle = new Bundle();
        bundle.putString("user_stream_unfavorite_name", name);
        bundle.putString("user_stream_unfavorite_id", id);
        EventTracker.trackEvent(context, "stream_unfollow", bundle);
    }
}

/*
 * Turns app events into Krux page-view calls. trackEvent checks that Krux tracking is enabled and
 * configured, then picks a track method by event name. Each track method fills a Bundle of page
 * attributes, and for "open" and "user_action" also a user profile Bundle, using shared helpers
 * for taxonomy keys, the app domain and the _kua_ profile keys. sendPageEvent hands both bundles
 * to KruxEventAggregator.trackPageView and logs them through EventLogger. initKrux sets up the
 * aggregator, and sendKruxConsent sends the consent flags both from the segment callback and on
 * direct calls.
 */
package com.obvetix.radiolikemee.commons.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.commons.Gender;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.commons.user.FieldRequirements;
import com.obvetix.radiolikemee.logging.EventLogger;
import com.obvetix.radiolikemee.model.ChannelItem;
import com.obvetix.radiolikemee.model.ChannelRepository;
import com.obvetix.radiolikemee.parse.KruxChecks;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.regiocastapi.model.Taxonomy;
import com.obvetix.regiocastapi.model.profile.ProfileResponseData;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import de.antennemv.extra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and the class keeps no fields, so every call builds its bundles from
 * scratch. Only initKrux, sendKruxConsent and trackEvent can be called from outside the class.
 */
class EventTracker
{
    /**
     * Returns at once when Krux is not configured. Otherwise it initializes the aggregator with
     * the publisher config id from resources. When segments are delivered, the callback logs them,
     * stores them through AlarmDefaults and then sends full consent with sendKruxConsent(context,
     * true).
     */
    static void initKrux(Context context) {
        if(!KruxChecks.isKruxConfigured(context)) return;
        KruxEventAggregator.initialize(context, context.getResources().getString(R.string.krux_publisher_config_id),
                segments -> {
                    Logger.log("KRUX_segments ===:"+segments);
                    AlarmDefaults.setKruxSegments(context, segments);
                    sendKruxConsent(context, true);
                }, false, new ConsentCallback() );
    }

    /**
     * Builds the podcast download event. The series and episode names get "_/_" and the current
     * epoch milliseconds appended, so series "News" at now 1000 becomes "News_/_1000"; a null name
     * gives "". Podcast taxonomy, meta taxonomy and the app domain are added, and the event is
     * sent as page "podcast".
     */
    private static void trackPodcastDownload(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();
        String episodeName = args.getString("current_episode_name");
        String seriesName = args.getString("current_series_name");
        Taxonomy taxonomy = args.getParcelable("current_taxonomy");

        long now = new Date().getTime();

        pageAttributes.putString("user_podcast_download", Long.toString(now));
        pageAttributes.putString("user_podcast_series_name_download", seriesName != null ? seriesName + "_/_" + now : "");
        pageAttributes.putString("user_podcast_episode_name_download", episodeName != null ? episodeName + "_/_" + now : "");
        pageAttributes.putString("series_name", seriesName == null ? "" : seriesName);
        pageAttributes.putString("episode_name", episodeName == null ? "" : episodeName);

        addPodcastTaxonomy(pageAttributes, taxonomy);
        addMetaTaxonomy(pageAttributes, taxonomy);
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "podcast", pageAttributes, null);
    }

    /**
     * Same layout as trackPodcastDownload, but the keys end in _play instead of _download.
     */
    private static void trackPodcastPlay(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();
        String episodeName = args.getString("current_episode_name");
        String seriesName = args.getString("current_series_name");
        Taxonomy taxonomy = args.getParcelable("current_taxonomy");

        long now = new Date().getTime();

        pageAttributes.putString("user_podcast_play", Long.toString(now));
        pageAttributes.putString("user_podcast_series_name_play", seriesName != null ? seriesName + "_/_" + now : "");
        pageAttributes.putString("user_podcast_episode_name_play", episodeName != null ? episodeName + "_/_" + now : "");
        pageAttributes.putString("series_name", seriesName == null ? "" : seriesName);
        pageAttributes.putString("episode_name", episodeName == null ? "" : episodeName);

        addPodcastTaxonomy(pageAttributes, taxonomy);
        addMetaTaxonomy(pageAttributes, taxonomy);
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "podcast", pageAttributes, null);
    }

    /**
     * Stop event with no taxonomy keys. The _leng keys pair the episode name or episode number
     * with the elapsed seconds, so "Ep1" with 90 gives "Ep1_/_90". They stay "" when elapsed is 0,
     * which is also what getLong returns for a missing key, or when the value is null.
     */
    private static void trackPodcastStop(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();
        String seriesName = args.getString("current_series_name");
        String episodeName = args.getString("current_episode_name");
        String episodeId = args.getString("current_episode_number");
        long elapsedSeconds = args.getLong("current_series_elapsed_seconds");

        long now = new Date().getTime();

        pageAttributes.putString("user_podcast_name_leng", elapsedSeconds != 0 && episodeName != null ? episodeName + "_/_" + elapsedSeconds : "");
        pageAttributes.putString("user_podcast_id_leng", elapsedSeconds != 0 && episodeId != null ?  episodeId+ "_/_" + elapsedSeconds : "");
        pageAttributes.putString("series_name", seriesName != null ? seriesName : "");
        pageAttributes.putString("episode_name", episodeName != null ? episodeName : "");

        pageAttributes.putString("user_podcast_stop", Long.toString(now));
        pageAttributes.putString("user_podcast_series_name_stop", seriesName != null ? seriesName + "_/_" + now : "");
        pageAttributes.putString("user_podcast_episode_name_stop", episodeName != null ? episodeName + "_/_" + now : "");

        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "podcast", pageAttributes, null);
    }

    /**
     * Follow, unfollow and view all use the series taxonomy helper, whose fifth key ends in _5
     * rather than _id, plus the meta taxonomy keys. Only the series name is read; there are no
     * episode fields.
     */
    private static void trackSeriesFollow(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();

        Taxonomy taxonomy = args.getParcelable("current_taxonomy");
        String seriesName = args.getString("current_series_name");

        long now = new Date().getTime();

        pageAttributes.putString("user_podcast_series_follow", Long.toString(now));
        pageAttributes.putString("user_podcast_series_name_follow", seriesName != null ? seriesName + "_/_" + now : "");
        pageAttributes.putString("series_name", seriesName == null ? "" : seriesName);

        addPodcastSeriesTaxonomy(pageAttributes, taxonomy);
        addMetaTaxonomy(pageAttributes, taxonomy);
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "podcast", pageAttributes, null);
    }

    private static void trackSeriesUnfollow(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();

        Taxonomy taxonomy = args.getParcelable("current_taxonomy");
        String seriesName = args.getString("current_series_name");

        long now = new Date().getTime();

        pageAttributes.putString("user_podcast_series_unfollow", Long.toString(now));
        pageAttributes.putString("user_podcast_series_name_unfollow", seriesName != null ? seriesName + "_/_" + now : "");
        pageAttributes.putString("series_name", seriesName == null ? "" : seriesName);

        addPodcastSeriesTaxonomy(pageAttributes, taxonomy);
        addMetaTaxonomy(pageAttributes, taxonomy);
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "podcast", pageAttributes, null);
    }

    private static void trackSeriesView(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();

        Taxonomy taxonomy = args.getParcelable("current_taxonomy");
        String seriesName = args.getString("current_series_name");

        long now = new Date().getTime();

        pageAttributes.putString("user_podcast_series_view", Long.toString(now));
        pageAttributes.putString("user_podcast_series_name_view", seriesName != null ? seriesName + "_/_" + now : "");
        pageAttributes.putString("series_name", seriesName == null ? "" : seriesName);

        addPodcastSeriesTaxonomy(pageAttributes, taxonomy);
        addMetaTaxonomy(pageAttributes, taxonomy);
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "podcast", pageAttributes, null);
    }

    /**
     * Copies the favorite name and id as they are, with no "" fallback, so a missing key puts null
     * into the bundle. The event is sent as page "home".
     */
    private static void trackStreamFollow(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();

        pageAttributes.putString("user_stream_favorite_name", args.getString("user_stream_favorite_name"));
        pageAttributes.putString("user_stream_favorite_id", args.getString("user_stream_favorite_id"));
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "home", pageAttributes, null);
    }

    /**
     * The taxonomy comes from the channel whose media id matches. If no channel is found, the
     * taxonomy is null and the taxonomy helpers add nothing. The "stream_id" keys carry the
     * station id, not the media id used for the lookup.
     */
    private static void trackStreamPlay(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();

        String streamName = args.getString("user_stream_name");
        String streamMediaId = args.getString("user_stream_media_id");
        String streamStationId = args.getString("user_stream_station_id");
        ChannelItem channelItem = ChannelRepository.getInstance(context).findByMediaId(streamMediaId);
        Taxonomy taxonomy = channelItem != null ? channelItem.getTaxonomy() : null;

        long now = new Date().getTime();

        pageAttributes.putString("user_stream_play", Long.toString(now));
        pageAttributes.putString("user_stream_name_play", streamName != null ? streamName + "_/_" + now : "");
        pageAttributes.putString("user_stream_id_play", streamStationId != null ? streamStationId + "_/_" + now : "");
        pageAttributes.putString("stream_name", streamName == null ? "" : streamName);
        pageAttributes.putString("stream_id", streamStationId == null ? "" : streamStationId);

        addStreamTaxonomy(pageAttributes, taxonomy);
        addMetaTaxonomy(pageAttributes, taxonomy);
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "stream_play", pageAttributes, null);
    }

    /**
     * Mirrors trackPodcastStop. Elapsed time comes from "user_stream_elapsed_time" and follows the
     * same rule: "" when it is 0 or the name or id is null. The event is sent as page
     * "stream_stop".
     */
    private static void trackStreamStop(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();

        String streamName = args.getString("user_stream_name");
        String streamStationId = args.getString("user_stream_station_id");
        long elapsedSeconds = args.getLong("user_stream_elapsed_time");

        long now = new Date().getTime();

        pageAttributes.putString("user_stream_name_leng", elapsedSeconds != 0 && streamName != null ? streamName + "_/_" + elapsedSeconds : "");
        pageAttributes.putString("user_stream_id_leng", elapsedSeconds != 0 && streamStationId != null ? streamStationId + "_/_" + elapsedSeconds : "");
        pageAttributes.putString("stream_name", streamName != null ? streamName : "");
        pageAttributes.putString("stream_id", streamStationId != null ? streamStationId : "");

        pageAttributes.putString("user_stream_stop", Long.toString(now));
        pageAttributes.putString("user_stream_name_stop", streamName != null ? streamName + "_/_" + now : "");
        pageAttributes.putString("user_stream_id_stop", streamStationId != null ? streamStationId + "_/_" + now : "");

        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "stream_stop", pageAttributes, null);
    }

    /**
     * Unfavorite counterpart of trackStreamFollow, with the same null pass-through, sent as page
     * "home".
     */
    private static void trackStreamUnfollow(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();

        pageAttributes.putString("user_stream_unfavorite_name", args.getString("user_stream_unfavorite_name"));
        pageAttributes.putString("user_stream_unfavorite_id", args.getString("user_stream_unfavorite_id"));
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "home", pageAttributes, null);
    }

    /**
     * Does nothing when Krux is not configured. Five flags follow agree as 1 or 0, while "re" is
     * always 0 whatever agree is. The same bundle is logged after the request.
     */
    static void sendKruxConsent(Context context, boolean agree) {
        if(!KruxChecks.isKruxConfigured(context)) return;

        Bundle consentData = new Bundle();
        consentData.putInt("dc", agree?1:0);
        consentData.putInt("tg", agree?1:0);
        consentData.putInt("al", agree?1:0);
        consentData.putInt("cd", agree?1:0);
        consentData.putInt("sh", agree?1:0);
        consentData.putInt("re", 0);
        KruxEventAggregator.consentSetRequest(consentData);

        EventLogger.log(context, "Krux", consentData, "_CONSENT");
    }

    /**
     * Sleep, messenger and alarm events each set a single "true" flag plus the app domain, and
     * only the page name differs.
     */
    private static void trackSleep(Context context) {
        Bundle pageAttributes = new Bundle();

        pageAttributes.putString("user_clock_sleep", "true");
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "sleep", pageAttributes, null);
    }

    /**
     * Builds the app-open event, the only one besides user_action that sends user profile
     * attributes. It reads location, region, listener id and profile data from UserPreferences and
     * AlarmDefaults.
     */
    @SuppressLint("DefaultLocale")
    private static void trackOpen(Context context) {
        Bundle pageAttributes = new Bundle();
        Bundle userProfile = new Bundle();
        UserPreferences preferences = UserPreferences.getInstance(context);
        ProfileResponseData profile = preferences.getProfile();
        Gender gender = null;
        boolean isLoggedIn = ApiService.obtain(context).isLoggedIn();
        String dma = UserPreferences.getInstance(context).getListenerId();
        Double latitude = AlarmDefaults.getLatitude(context);
        Double longitude = AlarmDefaults.getLongitude(context);
        String countryCode = preferences.getCountry();
        String regionId = preferences.getRegion();
        String zipCode = preferences.getZipCode();
        String title = AlarmDefaults.getPageHeadline(context);
        int accuracy = AlarmDefaults.getLocationAccuracy(context);

        // With no profile, birthData is "" rather than null, so getAge and getAgeRange are still
        // called with "". If a profile exists but its birth date is null, both become "".
        String birthData = profile != null ? profile.getBirthDate() : "";

        String alter = birthData != null ? NetworkUtils.getAge(birthData) : "";
        String alterRange = birthData != null ? NetworkUtils.getAgeRange(birthData) : "";
        gender = profile != null ? FieldRequirements.getGender(profile) : null;
        String genderCode = gender != null ? gender.getCode() : "";
        String email = profile != null ? profile.getEmail() : "";

        // Rounds to three decimals in US format, then swaps the decimal point for a comma:
        // 52.12345 becomes "52.123" and then "52,123". A null coordinate gives "".
        String sLatitude = latitude != null ? String.format(Locale.US, "%.3f", latitude).replace('.', ',') : "";
        String sLongitude = longitude != null ? String.format(Locale.US, "%.3f", longitude).replace('.', ',') : "";

        pageAttributes.putString("country", countryCode != null ? countryCode : "");
        // The listener id is sent as "dma" here and again as "user_listenerid" in the profile
        // bundle.
        pageAttributes.putString("dma", dma);
        pageAttributes.putString("latitude", sLatitude);
        pageAttributes.putString("longitude", sLongitude);
        pageAttributes.putString("region", regionId != null ? regionId : "");
        pageAttributes.putString("zip", zipCode != null ? zipCode : "");
        pageAttributes.putString("page_meta_h1", title != null ? title : "");
        pageAttributes.putString("page_meta_ab", "off");
        pageAttributes.putString("page_meta_ts", Long.toString(new Date().getTime()));
        pageAttributes.putString("user_status", AlarmDefaults.getUserStatus(context));

        pageAttributes.putString("user_connection_type", NetworkUtils.getConnectionType(context));
        addAppDomain(pageAttributes, context);

        userProfile.putString("user_listenerid", dma);
        userProfile.putString("user_position_lat", sLatitude);
        userProfile.putString("user_position_long", sLongitude);
        // An accuracy of 0 is treated as unknown and sent as ""; otherwise "m" is appended, so 25
        // becomes "25m".
        userProfile.putString("user_position_accuracy", accuracy != 0 ? accuracy + "m" : "");
        // Email hash, age, age range and gender code are blanked unless the user is logged in. The
        // zip code is sent whatever the login state.
        addKuaAttributes(userProfile,
                isLoggedIn ? NetworkUtils.sha256(email):"",
                isLoggedIn ?  alter : "",
                isLoggedIn ? alterRange : "",
                isLoggedIn ? genderCode: "",
                zipCode != null ? zipCode : "");

        sendPageEvent(context, "home", pageAttributes, userProfile);
    }

    private static void trackMessenger(Context context) {
        Bundle pageAttributes = new Bundle();

        pageAttributes.putString("user_messenger_use", "true");
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "messenger", pageAttributes, null);
    }

    private static void trackAlarm(Context context) {
        Bundle pageAttributes = new Bundle();

        pageAttributes.putString("user_clock_alert", "true");
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "alarm", pageAttributes, null);
    }

    /**
     * taxonomyToList returns either an empty list or exactly five entries, so this check lets only
     * a taxonomy with values through. Entries 0 to 3 fill levels 1 to 4, and entry 4 holds the
     * ids.
     */
    private static void addStreamTaxonomy(Bundle data, Taxonomy taxonomy) {
        List<String> taxonomyList = taxonomyToList(taxonomy);
        if (taxonomyList.isEmpty() || taxonomyList.size() < 5) { return; }

        data.putString("stream_meta_taxonomy_1", taxonomyList.get(0));
        data.putString("stream_meta_taxonomy_2", taxonomyList.get(1));
        data.putString("stream_meta_taxonomy_3", taxonomyList.get(2));
        data.putString("stream_meta_taxonomy_4", taxonomyList.get(3));
        data.putString("stream_meta_taxonomy_id", taxonomyList.get(4));
    }

    /**
     * userProfileAttributes is null for every event except "open" and "user_action"; that null is
     * passed to both trackPageView and the second log call.
     */
    private static void sendPageEvent(Context context, String page, Bundle pageAttributes, Bundle userProfileAttributes) {
        KruxEventAggregator.trackPageView(page, pageAttributes, userProfileAttributes);

        EventLogger.log(context, "Krux", pageAttributes, "_PAGE_ATTRIBUTES", page);
        EventLogger.log(context, "Krux", userProfileAttributes, "_USER_ATTRIBUTES", page);
    }

    private static void addPodcastTaxonomy(Bundle data, Taxonomy taxonomy) {
        List<String> taxonomyList = taxonomyToList(taxonomy);
        if (taxonomyList.isEmpty() || taxonomyList.size() < 5) { return; }

        data.putString("podcast_meta_taxonomy_1", taxonomyList.get(0));
        data.putString("podcast_meta_taxonomy_2", taxonomyList.get(1));
        data.putString("podcast_meta_taxonomy_3", taxonomyList.get(2));
        data.putString("podcast_meta_taxonomy_4", taxonomyList.get(3));
        data.putString("podcast_meta_taxonomy_id", taxonomyList.get(4));
    }

    private static void addPodcastSeriesTaxonomy(Bundle data, Taxonomy taxonomy) {
        List<String> taxonomyList = taxonomyToList(taxonomy);
        if (taxonomyList.isEmpty() || taxonomyList.size() < 5) { return; }

        data.putString("podcast_series_meta_taxonomy_1", taxonomyList.get(0));
        data.putString("podcast_series_meta_taxonomy_2", taxonomyList.get(1));
        data.putString("podcast_series_meta_taxonomy_3", taxonomyList.get(2));
        data.putString("podcast_series_meta_taxonomy_4", taxonomyList.get(3));
        data.putString("podcast_series_meta_taxonomy_5", taxonomyList.get(4));
    }

    static void trackEvent(Context context, String eventName, Bundle data) {
        // Both the user preference and the Krux configuration must hold, or the event is dropped.
        if (!(UserPreferences.getInstance(context).isKruxTrackingEnabled() && KruxChecks.isKruxConfigured(context))) return;

        // These two bundles are only used by the "user_action" case; every other track method
        // builds its own.
        Bundle pageAttributes = new Bundle();
        Bundle userProfileAttributes = new Bundle();
        switch (eventName) {
            case "open": trackOpen(context); break;
            case "play": trackStreamPlay(context, data); break;
            case "stop": trackStreamStop(context, data); break;
            case "stream_follow": trackStreamFollow(context, data); break;
            case "stream_unfollow": trackStreamUnfollow(context, data); break;
            case "send": trackMessenger(context); break;
            case "set": trackAlarm(context); break;
            case "sleep": trackSleep(context); break;

            case "podcast_episode_play": trackPodcastPlay(context, data); break;
            case "podcast_episode_stop": trackPodcastStop(context, data); break;
            case "podcast_episode_download": trackPodcastDownload(context, data); break;
            case "podcast_series_follow": trackSeriesFollow(context, data); break;
            case "podcast_series_unfollow": trackSeriesUnfollow(context, data); break;
            case "podcast_series_view": trackSeriesView(context, data); break;
            case "audio_play": trackAudioPlay(context, data); break;
            case "user_action": trackProfile(context, data, pageAttributes, userProfileAttributes); break;
            // Unknown event names are ignored without any log.
            default: break;
        }
    }

    /**
     * Registration values in data take precedence over the stored profile. data may be null, and
     * then every registration value stays null and the profile fallbacks apply.
     */
    private static void trackProfile(Context context, Bundle data, Bundle pageAttributes, Bundle userProfileAttributes) {
        String emailSha256 = null, alter = null, alterRange = null, prefix = null, zip = null;
        if (data != null) {
            emailSha256 = data.getString("register_email_sha");
            alter = data.getString("register_alter");
            alterRange = data.getString("register_alter_range");
            prefix = data.getString("register_prefix");
            zip = data.getString("register_zip_code");
        }
        UserPreferences preferences = UserPreferences.getInstance(context);
        ProfileResponseData profile = preferences.getProfile();
        Gender gender = null;
        boolean isLoggedIn = ApiService.obtain(context).isLoggedIn();
        String zipCode = preferences.getZipCode();

        String birthData = profile != null ? profile.getBirthDate() : "";

        String profileAlter = birthData != null ? NetworkUtils.getAge(birthData) : "";
        String profileAlterRange = birthData != null ? NetworkUtils.getAgeRange(birthData) : "";
        gender = profile != null ? FieldRequirements.getGender(profile) : null;
        String profileGender = gender != null ? gender.getCode() : "";
        String profileEmail = profile != null ? profile.getEmail() : "";
        // The profile email is hashed only when data gave no hash. When logged out, the hash stays
        // "".
        if(TextUtils.isEmpty(emailSha256)) {
            emailSha256 = isLoggedIn ? NetworkUtils.sha256(profileEmail) : "";
        }
        // For age, age range and gender: a non-empty data value wins, else the profile value if
        // logged in, else "". For the zip: data, then the stored zip, then "", whatever the login
        // state. Example: logged out with register_zip_code "10115" gives plz "10115" and an empty
        // age.
        addKuaAttributes(userProfileAttributes, emailSha256,
                !TextUtils.isEmpty(alter) ? alter : isLoggedIn ?  profileAlter : "",
                !TextUtils.isEmpty(alterRange) ? alterRange : isLoggedIn ?  profileAlterRange : "",
                !TextUtils.isEmpty(prefix) ? prefix : isLoggedIn ? profileGender : "",
                !TextUtils.isEmpty(zip) ? zip : zipCode != null ? zipCode : "");

        addAppDomain(pageAttributes, context);
        sendPageEvent(context, "profile", pageAttributes, userProfileAttributes);
    }

    /**
     * Same five-entry check as the other taxonomy helpers, but with unprefixed meta_ keys.
     * Podcast, series, stream and audio events add these alongside their own prefixed keys.
     */
    private static void addMetaTaxonomy(Bundle data, Taxonomy taxonomy) {
        List<String> taxonomyList = taxonomyToList(taxonomy);
        if (taxonomyList.isEmpty() || taxonomyList.size() < 5) { return; }

        data.putString("meta_taxonomy_1", taxonomyList.get(0));
        data.putString("meta_taxonomy_2", taxonomyList.get(1));
        data.putString("meta_taxonomy_3", taxonomyList.get(2));
        data.putString("meta_taxonomy_4", taxonomyList.get(3));
        data.putString("meta_taxonomy_id", taxonomyList.get(4));
    }

    /**
     * Returns without sending when there is no "audio_play_item". Otherwise it uses the item's
     * name and taxonomy with the _aod_ keys and sends the event as page "home".
     */
    private static void trackAudioPlay(Context context, Bundle args) {
        Bundle pageAttributes = new Bundle();

        ChannelItem aodItem = args.getParcelable("audio_play_item");
        if (aodItem == null) return;
        Taxonomy taxonomy = aodItem.getTaxonomy();
        String aodName = aodItem.getName();

        long now = new Date().getTime();

        pageAttributes.putString("user_aod_play", Long.toString(now));
        pageAttributes.putString("user_aod_name_play", aodName != null ? aodName + "_/_" + now : "");
        pageAttributes.putString("aod_name", aodName == null ? "" : aodName);

        addAodTaxonomy(pageAttributes, taxonomy);
        addMetaTaxonomy(pageAttributes, taxonomy);
        addAppDomain(pageAttributes, context);

        sendPageEvent(context, "home", pageAttributes, null);
    }

    /**
     * Writes the _kua_ user keys. Values are stored as given, so a null argument is stored as
     * null.
     */
    private static void addKuaAttributes(Bundle userProfileAttributes, String emailSha256,
                                         String alter, String alterRange, String genderCode, String plz) {
        userProfileAttributes.putString("_kua_email_sha256", emailSha256);
        userProfileAttributes.putString("_kua_alter", alter);
        userProfileAttributes.putString("_kua_alter_range", alterRange);
        userProfileAttributes.putString("_kua_geschlecht", genderCode);
        userProfileAttributes.putString("_kua_plz", plz);
        // Takes the first two characters only when plz is longer than two characters: "10115"
        // gives "10", while "12" or null gives "".
        userProfileAttributes.putString("_kua_plz_kurz",
                plz != null && plz.length() > 2 ? plz.substring(0, 2) : "");
    }

    /**
     * Audio counterpart of addStreamTaxonomy, with aod_ prefixed keys.
     */
    private static void addAodTaxonomy(Bundle data, Taxonomy taxonomy) {
        List<String> taxonomyList = taxonomyToList(taxonomy);
        if (taxonomyList.isEmpty() || taxonomyList.size() < 5) { return; }

        data.putString("aod_meta_taxonomy_1", taxonomyList.get(0));
        data.putString("aod_meta_taxonomy_2", taxonomyList.get(1));
        data.putString("aod_meta_taxonomy_3", taxonomyList.get(2));
        data.putString("aod_meta_taxonomy_4", taxonomyList.get(3));
        data.putString("aod_meta_taxonomy_id", taxonomyList.get(4));
    }

    /**
     * Returns an empty list for a null taxonomy or one without values. Otherwise it returns five
     * strings in fixed order: four levels, then the ids.
     */
    private static List<String> taxonomyToList(Taxonomy taxonomy) {
        if (taxonomy == null || !taxonomy.hasValues()) { return Collections.emptyList(); }

        List<String> list = new ArrayList<>();
        // Strips every square bracket and trims the result, so a toString of "[Pop, Rock]" becomes
        // "Pop, Rock" and multiple values stay comma-separated in one string.
        String fieldAsString1 = taxonomy.getFirstLevel().toString().replaceAll("[\\[\\]]","").trim();
        list.add(fieldAsString1);
        String fieldAsString2 = taxonomy.getSecondLevel().toString().replaceAll("[\\[\\]]","").trim();
        list.add(fieldAsString2);
        String fieldAsString3 = taxonomy.getThirdLevel().toString().replaceAll("[\\[\\]]","").trim();
        list.add(fieldAsString3);
        String fieldAsString4 = taxonomy.getFourthLevel().toString().replaceAll("[\\[\\]]","").trim();
        list.add(fieldAsString4);
        String fieldAsString5 = taxonomy.getIds().toString().replaceAll("[\\[\\]]","").trim();
        list.add(fieldAsString5);

        return list;
    }

    /**
     * Both keys come from the app_name resource: "Radio" gives domain "Radio_Android" and
     * cpd_status "live_Radio_Android".
     */
    private static void addAppDomain(Bundle data, Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        data.putString("domain", appName + "_Android");
        data.putString("cpd_status", "live_" + appName + "_Android");
    }
}

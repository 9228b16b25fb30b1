package com.obvetix.radiolikemee.preferences

import android.content.Context
import com.obvetix.radiolikemee.commons.AlarmDefaults
import com.obvetix.regiocastapi.model.profile.ProfileField
import com.obvetix.regiocastapi.model.profile.ProfileResponseData
import com.google.gson.reflect.TypeToken
import regiocast.api.client.RegiocastApi
import java.util.ArrayList
import java.util.UUID

/**
 * All values share one preference file; the key strings below must stay stable or stored values
 * are no longer found.
 */
class UserPreferences(context: Context) {


    private val store = PreferenceStore(context, "de.antennemv.extra.profile", RegiocastApi.gson)
    /**
     * Read once at construction; used only when no non-blank advertising id is stored yet.
     */
    private val fallbackAdvertisingId = AlarmDefaults.getDeviceId(context)

    fun getProfile(): ProfileResponseData? {
        return store.get(PROFILE, ProfileResponseData::class.java)
    }

    fun setProfile(profile: ProfileResponseData?) {
        store.put(PROFILE, profile)
    }

    fun getFavoriteStations(): ArrayList<String> {
        // Returns an empty list when nothing is stored, so callers never get null.
        return store.get(FAVORITE_STATIONS, favoriteStationsType) ?: ArrayList()
    }

    /**
     * Duplicates are not filtered: adding the same id twice stores it twice.
     */
    fun addFavoriteStation(value: String) {
        val list = getFavoriteStations()
        list.add(value)
        setFavoriteStations(list)
    }

    /**
     * Removes only the first matching entry; an absent value leaves the list unchanged but it is
     * still written back.
     */
    fun removeFavoriteStation(value: String) {
        val list = getFavoriteStations()
        list.remove(value)
        setFavoriteStations(list)
    }

    fun setFavoriteStations(value: ArrayList<String>) {
        store.put(FAVORITE_STATIONS, value)
    }

    fun getVerificationEmail(): String? {
        return store.get(VERIFICATION_EMAIL, String::class.java)
    }

    /**
     * Null means never set, which callers can tell apart from an explicit false; the other flags
     * follow the same rule.
     */
    fun getAdswizzEnabled(): Boolean? {
        return store.get(ADSWIZZ_ENABLED, Boolean::class.java)
    }

    fun setAdswizzEnabled(value: Boolean?) {
        store.put(ADSWIZZ_ENABLED, value)
    }

    fun getFirebaseAnalyticsEnabled(): Boolean? {
        return store.get(FIREBASE_ANALYTICS_ENABLED, Boolean::class.java)
    }

    fun setFirebaseAnalyticsEnabled(value: Boolean?) {
        store.put(FIREBASE_ANALYTICS_ENABLED, value)
    }

    fun getFirebaseCrashlyticsEnabled(): Boolean? {
        return store.get(FIREBASE_CRASHLYTICS_ENABLED, Boolean::class.java)
    }

    fun setFirebaseCrashlyticsEnabled(value: Boolean?) {
        store.put(FIREBASE_CRASHLYTICS_ENABLED, value)
    }

    fun getKruxEnabled(): Boolean? {
        return store.get(KRUX_ENABLED, Boolean::class.java)
    }

    fun setKruxEnabled(value: Boolean?) {
        store.put(KRUX_ENABLED, value)
    }

    fun setVerificationEmail(email: String?) {
        store.put(VERIFICATION_EMAIL, email)
    }

    fun getAdjustEnabled(): Boolean? {
        return store.get(ADJUST_ENABLED, Boolean::class.java)
    }

    fun setAdjustEnabled(value: Boolean?) {
        store.put(ADJUST_ENABLED, value)
    }

    fun getSqsEnabled(): Boolean? {
        return store.get(SQS_ENABLED, Boolean::class.java)
    }

    fun setSqsEnabled(value: Boolean?) {
        store.put(SQS_ENABLED, value)
    }

    fun getLocationFirstTime(): Boolean? {
        return store.get(LOCATION_FIRST_TIME, Boolean::class.java)
    }

    fun setLocationFirstTime(value: Boolean?) {
        store.put(LOCATION_FIRST_TIME, value)
    }

    fun getWelcomeInfo(): Boolean? {
        return store.get(WELCOME_INFO, Boolean::class.java)
    }

    fun setWelcomeInfo(value: Boolean?) {
        store.put(WELCOME_INFO, value)
    }

    fun getZipCode(): String? {
        return store.get(ZIP_CODE, String::class.java)
    }

    fun setZipCode(value: String?) {
        store.put(ZIP_CODE, value)
    }

    fun getSchema(): MutableList<ProfileField> {
        return store.get(SCHEMA, schemaType) ?: mutableListOf()
    }

    fun setSchema(value: MutableList<ProfileField>) {
        store.put(SCHEMA, value)
    }

    fun getDataPrivacy(): Boolean? {
        return store.get(DATA_PRIVACY, Boolean::class.java)
    }

    fun setDataPrivacy(value: Boolean?) {
        store.put(DATA_PRIVACY, value)
    }

    fun getRegion(): String {
        // Empty string, not null, when no region is stored.
        return store.get(REGION, String::class.java) ?: ""
    }

    fun setRegion(value: String) {
        store.put(REGION, value)
    }

    fun getCountry(): String {
        // Empty string, not null, when no country is stored.
        return store.get(COUNTRY, String::class.java) ?: ""
    }

    fun setCountry(value: String) {
        store.put(COUNTRY, value)
    }

    fun getWdwEnabled(): Boolean? {
        return store.get(WDW_ENABLED, Boolean::class.java)
    }

    fun setWdwEnabled(value: Boolean?) {
        store.put(WDW_ENABLED, value)
    }

    fun setAdvertisingId(id: String) {
        store.put(ADVERTISING_ID, id)
    }

    /**
     * Order: stored id, then the device id, then a random UUID. Whatever is chosen is stored, so
     * later calls return the same id.
     */
    fun getOrCreateAdvertisingId(): String {
        val cached = store.get(ADVERTISING_ID, String::class.java)
        // A blank stored id counts as missing and is replaced.
        if (!cached.isNullOrBlank()) {
            return cached
        }

        val newId = fallbackAdvertisingId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        setAdvertisingId(newId)
        return newId
    }

    /**
     * Only profile, favourites and verification email are removed; consent flags, zip code,
     * region, country, schema and the advertising id stay.
     */
    fun clearUserData() {
        store.remove(PROFILE)
        store.remove(FAVORITE_STATIONS)
        store.remove(VERIFICATION_EMAIL)
    }

    companion object {
        private const val PROFILE = "profile"
        private const val FAVORITE_STATIONS = "favorite_stations"
        private const val VERIFICATION_EMAIL = "verification_email"
        private const val ADSWIZZ_ENABLED = "adswizz_enabled"
        private const val FIREBASE_ANALYTICS_ENABLED = "firebase_analytics_enabled"
        private const val FIREBASE_CRASHLYTICS_ENABLED = "firebase_crashlytics_enabled"
        private const val KRUX_ENABLED = "krux_enabled"
        private const val ADJUST_ENABLED = "adjust_enabled"
        private const val SQS_ENABLED = "sqs_enabled"
        private const val LOCATION_FIRST_TIME = "location_first_time"
        private const val WELCOME_INFO = "welcome_info"
        private const val ZIP_CODE = "zip_code"
        private const val SCHEMA = "schema"
        private const val DATA_PRIVACY = "data_privacy"
        private const val REGION = "region"
        private const val COUNTRY = "country"
        private const val WDW_ENABLED = "wdw_enabled"
        private const val ADVERTISING_ID = "advertising_id"

        /**
         * ArrayList here so Gson builds the concrete type getFavoriteStations returns.
         */
        private val favoriteStationsType = object : TypeToken<ArrayList<String>>() {}.type
        private val schemaType = object : TypeToken<List<ProfileField>>() {}.type
    }
}

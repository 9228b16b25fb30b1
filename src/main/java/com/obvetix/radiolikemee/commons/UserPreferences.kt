/*
 * Keeps the user's profile, field schema, favourites, consent toggles and location state in one
 * PreferenceStore, each value under its own key from the companion object. Getters fall back to a
 * default when a key is absent: false for toggles, an empty list for favourites and schema, and an
 * empty string for region and country. Generic lists are read through the companion TypeTokens so
 * Gson rebuilds their element types. One shared instance comes from getInstance. clear removes
 * only the profile, favourites and verification email, so consent and device settings stay in
 * place.
 */
package com.obvetix.radiolikemee.commons

import android.content.Context
import com.obvetix.radiolikemee.preferences.PreferenceStore
import com.obvetix.regiocastapi.model.profile.ProfileField
import com.obvetix.regiocastapi.model.profile.ProfileResponseData
import com.google.gson.reflect.TypeToken
import com.obvetix.regiocastapi.RegiocastApi
import java.util.ArrayList
import java.util.UUID

/**
 * Reach it through getInstance so all callers share one instance bound to the application context.
 */
class UserPreferences(context: Context) {


    /**
     * Values are serialized with RegiocastApi.gson, the same Gson instance passed to the other
     * stores in this package.
     */
    private val store = PreferenceStore(context, "de.antennemv.extra.profile", RegiocastApi.gson)
    /**
     * Read once at construction; getListenerId uses it only when no advertising id has been stored
     * yet.
     */
    private val fallbackAdvertisingId = AlarmDefaults.getDeviceId(context)

    fun getProfile(): ProfileResponseData? {
        return store.get(PROFILE, ProfileResponseData::class.java)
    }

    fun setProfile(profile: ProfileResponseData?) {
        store.put(PROFILE, profile)
    }

    /**
     * The profile and the field schema that came with it. Null fields leave the stored schema.
     */
    fun saveProfile(profile: ProfileResponseData?, profileFields: List<ProfileField?>?) {
        setProfile(profile)
        // Null entries are dropped before saving, so [a, null, b] stores [a, b]; an empty list
        // still overwrites the stored schema.
        profileFields?.let { setProfileFields(it.filterNotNull().toMutableList()) }
    }

    fun getUserId(): String? {
        // Null when no profile has been stored or clear has removed it.
        return getProfile()?.userId
    }

    fun getStationId(): String? {
        return store.get(STATION_ID, String::class.java)
    }

    /**
     * True until the location step has been answered once (agreed or declined).
     */
    val isLocationPromptShown: Boolean
        get() = getLocationFirstTime() ?: true

    /**
     * Writes false to the location first-time key, so isLocationPromptShown reads false from then
     * on.
     */
    fun markIntroShown() {
        setLocationFirstTime(false)
    }

    /**
     * An unset or null-stored toggle reads as false, and every is...Enabled getter and wdwEnabled
     * below use the same default.
     */
    fun isTrackingEnabled(): Boolean {
        return store.get(TRACKING_ENABLED, Boolean::class.java) ?: false
    }

    fun setTrackingEnabled(value: Boolean?) {
        store.put(TRACKING_ENABLED, value)
    }

    fun isLocationEnabled(): Boolean {
        return store.get(LOCATION_ENABLED, Boolean::class.java) ?: false
    }

    fun setLocationEnabled(value: Boolean?) {
        store.put(LOCATION_ENABLED, value)
    }

    val favoriteStationsList: ArrayList<String>
        get() = store.get(FAVORITE_STATIONS, favoriteStationsType) ?: ArrayList()

    /**
     * A null id is never a favourite and causes no read of the store.
     */
    fun isFavorite(value: String?): Boolean {
        return value != null && favoriteStationsList.contains(value)
    }

    /**
     * This rewrites the whole list and does not check for duplicates, so adding an id that is
     * already present stores it twice; check isFavorite first.
     */
    fun addFavorite(value: String) {
        val list = favoriteStationsList
        list.add(value)
        saveFavoriteStations(list)
    }

    fun removeFavorite(value: String) {
        val list = favoriteStationsList
        // ArrayList.remove drops only the first matching entry, and a missing id leaves the list
        // unchanged before it is saved back.
        list.remove(value)
        saveFavoriteStations(list)
    }

    fun saveFavoriteStations(value: List<String>) {
        store.put(FAVORITE_STATIONS, value)
    }

    fun getVerificationEmail(): String? {
        return store.get(VERIFICATION_EMAIL, String::class.java)
    }

    fun isAdswizzEnabled(): Boolean {
        return store.get(ADSWIZZ_ENABLED, Boolean::class.java) ?: false
    }

    fun setAdswizzEnabled(value: Boolean?) {
        store.put(ADSWIZZ_ENABLED, value)
    }

    fun isFirebaseAnalyticsEnabled(): Boolean {
        return store.get(FIREBASE_ANALYTICS_ENABLED, Boolean::class.java) ?: false
    }

    fun setFirebaseAnalyticsEnabled(value: Boolean?) {
        store.put(FIREBASE_ANALYTICS_ENABLED, value)
    }

    fun isCrashlyticsEnabled(): Boolean {
        return store.get(FIREBASE_CRASHLYTICS_ENABLED, Boolean::class.java) ?: false
    }

    fun setCrashlyticsEnabled(value: Boolean?) {
        store.put(FIREBASE_CRASHLYTICS_ENABLED, value)
    }

    fun isKruxTrackingEnabled(): Boolean {
        return store.get(KRUX_ENABLED, Boolean::class.java) ?: false
    }

    fun setKruxTrackingEnabled(value: Boolean?) {
        store.put(KRUX_ENABLED, value)
    }

    fun setVerificationEmail(email: String?) {
        store.put(VERIFICATION_EMAIL, email)
    }

    fun isAdjustEnabled(): Boolean {
        return store.get(ADJUST_ENABLED, Boolean::class.java) ?: false
    }

    fun setAdjustEnabled(value: Boolean?) {
        store.put(ADJUST_ENABLED, value)
    }

    fun isSqsTrackingEnabled(): Boolean {
        return store.get(SQS_ENABLED, Boolean::class.java) ?: false
    }

    fun setSqsTrackingEnabled(value: Boolean?) {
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

    /**
     * An empty mutable list when no schema has been saved.
     */
    fun getProfileFields(): MutableList<ProfileField> {
        return store.get(SCHEMA, schemaType) ?: mutableListOf()
    }

    fun setProfileFields(value: MutableList<ProfileField>) {
        store.put(SCHEMA, value)
    }

    fun getDataPrivacy(): Boolean? {
        return store.get(DATA_PRIVACY, Boolean::class.java)
    }

    fun setDataPrivacy(value: Boolean?) {
        store.put(DATA_PRIVACY, value)
    }

    fun getRegion(): String {
        return store.get(REGION, String::class.java) ?: ""
    }

    fun setRegion(value: String) {
        store.put(REGION, value)
    }

    fun getCountry(): String {
        return store.get(COUNTRY, String::class.java) ?: ""
    }

    fun setCountry(value: String) {
        store.put(COUNTRY, value)
    }

    var wdwEnabled: Boolean
        get() = store.get(WDW_ENABLED, Boolean::class.java) ?: false
        set(value) {
            store.put(WDW_ENABLED, value)
        }

    fun setAdvertisingId(id: String) {
        store.put(ADVERTISING_ID, id)
    }

    /**
     * Returns the stored id if it is non-blank. Otherwise it takes the device id, or a random UUID
     * when that is null or blank, and stores it so later calls return the same value. Example:
     * with nothing stored and a blank device id, a new UUID is made and the next call reads it
     * back from the store.
     */
    fun getListenerId(): String {
        val cached = store.get(ADVERTISING_ID, String::class.java)
        if (!cached.isNullOrBlank()) {
            return cached
        }

        val newId = fallbackAdvertisingId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        setAdvertisingId(newId)
        return newId
    }

    /**
     * Only the profile, favourites and verification email are removed; toggles, schema, region,
     * country, zip code and the advertising id, among other keys, survive.
     */
    fun clear() {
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
        private const val STATION_ID = "station_id"
        private const val TRACKING_ENABLED = "tracking_enabled"
        private const val LOCATION_ENABLED = "location_enabled"

        /**
         * Volatile so a thread that sees a non-null instance outside the lock also sees it fully
         * constructed.
         */
        @Volatile
        private var instance: UserPreferences? = null

        @JvmStatic
        fun getInstance(context: Context): UserPreferences {
            return instance ?: synchronized(this) {
                // Checked again inside the lock so two threads racing past the first check build
                // only one instance; the application context keeps no Activity alive.
                instance ?: UserPreferences(context.applicationContext).also { instance = it }
            }
        }

        /**
         * ArrayList here so Gson builds the concrete type favoriteStationsList returns.
         */
        private val favoriteStationsType = object : TypeToken<ArrayList<String>>() {}.type
        /**
         * getProfileFields returns this as a MutableList, relying on Gson building a List type as
         * an ArrayList.
         */
        private val schemaType = object : TypeToken<List<ProfileField>>() {}.type
    }
}

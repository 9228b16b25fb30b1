/*
 * Decides whether a display ad or an audio pre-roll may play, using server-supplied capping and
 * frequency limits and counters kept on the device. storeConfig saves the four limits from the
 * first Config entry. countStreamStart, countDisplayAd and countAudioAd each read one counter,
 * treat a missing value as 0 and write it back plus one. Both check methods share the stream start
 * counter, so their answers change only as callers report stream starts and shown ads through the
 * count methods.
 */
package com.obvetix.radiolikemee.ads

import android.content.Context
import com.obvetix.radiolikemee.preferences.DataStore
import com.obvetix.radiolikemee.preferences.PreferenceStore
import com.obvetix.regiocastapi.RegiocastApi
import com.obvetix.regiocastapi.model.Config

class AdPolicy(context: Context) {

    /**
     * Holds the three counters, while configStore holds the limits; both use the same name and
     * Gson instance.
     */
    private val counterStore: DataStore
    private val configStore: PreferenceStore

    init {
        counterStore = DataStore(PREF_NAME, RegiocastApi.gson)
        configStore = PreferenceStore(context, PREF_NAME, RegiocastApi.gson)
    }

    /**
     * Only element 0 of the list is read, and a null list passes null for every key.
     */
    fun storeConfig(config: List<Config>?) {
        configStore.put(KEY_DISPLAY_AD_CAPPING, config?.get(0)?.displayAdCapping)
        configStore.put(KEY_DISPLAY_AD_FREQUENCY, config?.get(0)?.displayAdFrequency)
        configStore.put(KEY_AUDIO_PRE_ROLL_CAPPING, config?.get(0)?.audioPreRollCapping)
        configStore.put(KEY_AUDIO_PRE_ROLL_FREQUENCY, config?.get(0)?.audioPreRollFrequency)
    }

    fun countDisplayAd() {
        // A counter that was never stored reads as 0, so the first call writes 1.
        val current = counterStore.get(KEY_DISPLAY_AD_COUNTER, Int::class.java) ?: 0
        counterStore.put(KEY_DISPLAY_AD_COUNTER, current + 1)
    }

    fun countStreamStart() {
        val current = counterStore.get(KEY_STREAM_START_COUNTER, Int::class.java) ?: 0
        counterStore.put(KEY_STREAM_START_COUNTER, current + 1)
    }

    /**
     * Capping defaults to 1: with no capping stored the ad is allowed while the counter is 0, and
     * with capping 2 for the first two ads only. With frequency 3 it fits stream starts 0, 3, 6. A
     * missing or zero frequency never shows an ad, and that check runs before the modulo so it
     * never divides by zero.
     */
    fun shouldShowDisplayAd(): Boolean {
        val capping = configStore.get(KEY_DISPLAY_AD_CAPPING, Int::class.java) ?: 1
        val frequency = configStore.get(KEY_DISPLAY_AD_FREQUENCY, Int::class.java)
        val displayAdCounter = counterStore.get(KEY_DISPLAY_AD_COUNTER, Int::class.java) ?: 0
        val streamStartCounter = counterStore.get(KEY_STREAM_START_COUNTER, Int::class.java) ?: 0

        return displayAdCounter < capping &&
                frequency != null &&
                frequency != 0 &&
                streamStartCounter % frequency == 0
    }

    /**
     * Applies the same rule as shouldShowDisplayAd with the pre-roll limits and the audio ad
     * counter. For example, with capping 1, frequency 2 and no audio ad counted yet, a pre-roll is
     * allowed at stream starts 0, 2 and 4 until countAudioAd runs once.
     */
    fun shouldPlayPreRoll(): Boolean {
        val capping = configStore.get(KEY_AUDIO_PRE_ROLL_CAPPING, Int::class.java) ?: 1
        val frequency = configStore.get(KEY_AUDIO_PRE_ROLL_FREQUENCY, Int::class.java)
        val audioAdCounter = counterStore.get(KEY_AUDIO_AD_COUNTER, Int::class.java) ?: 0
        val streamStartCounter = counterStore.get(KEY_STREAM_START_COUNTER, Int::class.java) ?: 0

        return audioAdCounter < capping &&
                frequency != null &&
                frequency != 0 &&
                streamStartCounter % frequency == 0
    }

    fun countAudioAd() {
        val current = counterStore.get(KEY_AUDIO_AD_COUNTER, Int::class.java) ?: 0
        counterStore.put(KEY_AUDIO_AD_COUNTER, current + 1)
    }

    companion object {

        /**
         * The config and counter stores share this name, and every key below is stored under it.
         */
        private const val PREF_NAME = "de.antennemv.extra.ads-data"

        private const val KEY_STREAM_START_COUNTER = "stream_start_counter"
        private const val KEY_DISPLAY_AD_COUNTER = "display_ad_counter"
        private const val KEY_DISPLAY_AD_CAPPING = "display_ad_capping"
        private const val KEY_DISPLAY_AD_FREQUENCY = "display_ad_frequency"
        private const val KEY_AUDIO_AD_COUNTER = "audio_ad_counter"
        private const val KEY_AUDIO_PRE_ROLL_CAPPING = "audio_pre_roll_capping"
        private const val KEY_AUDIO_PRE_ROLL_FREQUENCY = "audio_pre_roll_frequency"
    }
}

/*
 * Persists per-episode progress in a dedicated preference file: a listened state, a quartile, a
 * heard flag and a heard-enabled flag. Each value is stored under a fixed prefix plus the episode
 * id. Enum states are stored as their label strings and mapped back with fromLabel, so a missing
 * or unknown label reads as NOT_LISTENED for the listened state and as null for the quartile. Only
 * setHeard also announces the change through a local broadcast.
 */
package com.obvetix.radiolikemee.music

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obvetix.radiolikemee.preferences.PreferenceStore
import com.obvetix.regiocastapi.RegiocastApi

class EpisodeProgressStore(private val context: Context) {

    private val store: PreferenceStore = PreferenceStore(context, PREFERENCES_FILE, RegiocastApi.gson)

    /**
     * Set episode listened status
     */
    fun setListenStatus(id: String, status: ListenedState) {
        // The label string is stored rather than the enum, so reading it back goes through
        // fromLabel.
        store.put(listenedKey(id), status.label)
    }

    /**
     * Set episode heard status
     */
    fun setHeard(id: String, isHeard: Boolean) {
        store.put(heardKey(id), isHeard)
        // The series list and an open episode dialog show the change.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("episode_podcast_heard")
                .putExtra("episode_heard", isHeard).putExtra("episode_heard_id", id))
    }

    /**
     * Get episode listened status
     */
    fun getListenStatus(id: String): ListenedState{
        val statusLabel: String? = store.get(listenedKey(id), String::class.java)
        // An episode with nothing stored, or an unrecognised label, is treated as not listened.
        return ListenedState.fromLabel(statusLabel) ?: ListenedState.NOT_LISTENED
    }

    /**
     * Get episode quartile status
     */
    fun getQuartile(id: String): QuartileState? {
        val quartileLabel: String? = store.get(quartileKey(id), String::class.java)
        // No default here: null means no quartile has been stored or the label is unknown.
        return QuartileState.fromLabel(quartileLabel)
    }

    /**
     * Set episode heard by user status.
     */
    fun setHeardEnabled(id: String, isHeard: Boolean) {
        store.put(heardEnabledKey(id), isHeard)
    }

    /**
     * Get episode heard status
     */
    fun isHeard(id: String) = store.get(heardKey(id), java.lang.Boolean.TYPE)

    /**
     * Check if episode is enabled to heard by user
     */
    fun isHeardEnabled(id: String) = store.get(heardEnabledKey(id), java.lang.Boolean.TYPE)


    /**
     * Set episode quartile status
     */
    fun setQuartile(id: String, status: QuartileState) {
        store.put(quartileKey(id), status.label)
    }

    /**
     * Possible progress steps for episode status heard
     */
    enum class ListenedState(override val label: String) : StatusValue {
        /**
         * Labels equal the constant names; stored values depend on these strings, so changing a
         * label makes earlier saved states read as unknown.
         */
        NOT_LISTENED("NOT_LISTENED"),
        SEMI_LISTENED("SEMI_LISTENED"),
        FULL_LISTENED("FULL_LISTENED");

        companion object {
            /**
             * Null or unknown labels map to null instead of throwing as valueOf would.
             */
            fun fromLabel(label: String?): ListenedState? {
                return when(label) {
                    NOT_LISTENED.label -> NOT_LISTENED
                    SEMI_LISTENED.label -> SEMI_LISTENED
                    FULL_LISTENED.label -> FULL_LISTENED
                    else -> null
                }
            }
        }
    }

    /**
     * Possible states of currently playing content
     */
    enum class QuartileState(override val label: String) : StatusValue {
        FIRST_QUARTILE("FIRST_QUARTILE"),
        SECOND_QUARTILE("SECOND_QUARTILE"),
        THIRD_QUARTILE("THIRD_QUARTILE"),
        FOURTH_QUARTILE("FOURTH_QUARTILE");

        companion object {
            fun fromLabel(label: String?): QuartileState? {
                return when(label) {
                    FIRST_QUARTILE.label -> FIRST_QUARTILE
                    SECOND_QUARTILE.label -> SECOND_QUARTILE
                    THIRD_QUARTILE.label -> THIRD_QUARTILE
                    FOURTH_QUARTILE.label -> FOURTH_QUARTILE
                    else -> null
                }
            }
        }
    }

    /**
     * Shared by both enums, so each is persisted through its label in the same way.
     */
    interface StatusValue {
        val label: String
    }

    private fun listenedKey(id: String) = PREF_LISTENED_KEY + id

    private fun heardKey(id: String) = PREF_HEARD_KEY + id

    private fun heardEnabledKey(id: String) = PREF_HEARD_ENABLED_KEY + id

    private fun quartileKey(id: String) = PREF_QUARTILE_KEY + id

    companion object {
        private const val PREFERENCES_FILE = "de.antennemv.extra.episode-data"
        private const val PREF_LISTENED_KEY = "episode-listened-"
        private const val PREF_HEARD_KEY = "episode-heard-"
        /**
         * Keys from this prefix have no separator before the id, e.g. id 42 gives
         * "episode-heard-enabled42"; changing any prefix leaves values saved under the old keys
         * unread.
         */
        private const val PREF_HEARD_ENABLED_KEY = "episode-heard-enabled"
        private const val PREF_QUARTILE_KEY = "episode-quartile-"
    }
}

package com.obvetix.radiolikemee.notification2

/**
 * Switches of the WDW (wrong-way driver warning) feature and the two kinds of its alerts.
 */
object WdwAlerts {
    /** Alert broadcast when the user's own car drives the wrong way. */
    const val ACTION_SELF_WRONG = "de.antennemv.extra.wdw.ALERT_SELF_WRONG"
    /** Alert broadcast when a wrong-way driver is ahead on the user's road. */
    const val ACTION_OTHER_WRONG = "de.antennemv.extra.wdw.ALERT_OTHER_WRONG"

    @JvmStatic
    fun isAlertsEnabled(): Boolean = true

    @JvmStatic
    fun isWdwEnabled(): Boolean = true

    object ActionMatcher {
        @JvmStatic
        fun isEnabled(): Boolean = isWdwEnabled()

        /** True for the alert about the user's own car. */
        @JvmStatic
        fun matches(action: String?): Boolean = action == ACTION_SELF_WRONG
    }
}

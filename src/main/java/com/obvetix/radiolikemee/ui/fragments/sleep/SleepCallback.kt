package com.obvetix.radiolikemee.ui.fragments.sleep

/**
 * What the sleep lists report to the screen that shows them. The timer's aids list sends
 * onSleepsSelected; the sounds list sends the other three. Each screen implements the calls of its
 * lists; the others do nothing.
 */
interface SleepCallback {
    fun onSleepsSelected(entries: List<SleepData>) {}

    fun onParentSelected(parentId: String) {}

    fun onSoundSelected(soundUrl: String) {}

    fun popBackStack(both: Boolean) {}
}

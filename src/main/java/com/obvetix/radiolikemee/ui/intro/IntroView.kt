/*
 * IntroViewModel calls these to show each intro page, passing the page's URL from the settings, or
 * an empty string when it is missing.
 */
package com.obvetix.radiolikemee.ui.intro

/** The intro screen as IntroViewModel drives it. */
interface IntroView {
    fun showForceUpdate(forceUpdateInfo: ForceUpdateInfo)
    fun showWelcome(actionSubTitle: String)
    fun showDataPrivacy(actionSubTitle: String)
    fun showLocationStep(actionSubTitle: String)
    fun openRegistration()
    fun openTasks()
    fun refreshMedia()
    fun openMain(newsletter: Boolean)
}

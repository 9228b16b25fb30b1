/*
 * Turns a ForceUpdate response into the update prompt to show, if any: a required update wins over
 * a recommended one, and the recommended one is dropped while AlarmDefaults reports the prompt as
 * suppressed.
 */
package com.obvetix.radiolikemee.ui.intro.support

import android.content.Context
import com.obvetix.radiolikemee.commons.AlarmDefaults
import com.obvetix.radiolikemee.ui.intro.ForceUpdateInfo
import com.obvetix.regiocastapi.model.ForceUpdate

fun ForceUpdate.getForceUpdateInfo(context: Context): ForceUpdateInfo? {
    val requiredVersionCode = requiredVersion?.versionCode
    val recommendedVersionCode = recommendedVersion?.versionCode
    val requiredUpdateUrl = requiredUrl?.url
    val recommendedUpdateUrl = recommendedUrl?.url
    // Both version codes must be present, so a response with only a required version yields no
    // prompt.
    if (requiredVersionCode == null || recommendedVersionCode == null) {
        return null
    }
    // An update is offered when the published version is above 226
    return when {
        // Example: required 230 with a URL gives (true, url) even when suppressed; required 226
        // and recommended 227 with a URL, not suppressed, gives (false, url).
        226 < requiredVersionCode && requiredUpdateUrl != null -> ForceUpdateInfo(true, requiredUpdateUrl)
        226 < recommendedVersionCode && recommendedUpdateUrl != null && !AlarmDefaults.isUpdatePromptSuppressed(context) ->
            ForceUpdateInfo(false, recommendedUpdateUrl)

        else -> null
    }
}

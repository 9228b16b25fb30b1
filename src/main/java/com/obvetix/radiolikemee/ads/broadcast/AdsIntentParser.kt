/*
 * Turns a banner broadcast into a BannerInfo. The action is checked first and the image extra is
 * required. Type and link are copied as sent, so either may be null.
 */
package com.obvetix.radiolikemee.ads.broadcast

import android.content.Intent
import com.obvetix.radiolikemee.ads.BannerInfo

/**
 * Reads a banner from an [AdsReceiverRegistry.ACTION_BANNER] broadcast; null for any other intent
 * or one without an image.
 */
object AdsIntentParser {
    const val EXTRA_TYPE = "banner_type"
    const val EXTRA_IMAGE_URL = "banner_image_url"
    const val EXTRA_LINK_URL = "banner_link_url"
    const val EXTRA_DURATION = "banner_duration"

    @JvmStatic
    fun parse(intent: Intent?): BannerInfo? {
        if (intent == null || intent.action != AdsReceiverRegistry.ACTION_BANNER) return null
        val imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL) ?: return null
        // hasExtra separates a duration that was never sent (null, the default) from one that was
        // sent; a sent 0 stays 0.
        val duration = if (intent.hasExtra(EXTRA_DURATION)) intent.getLongExtra(EXTRA_DURATION, 0) else null
        return BannerInfo(intent.getStringExtra(EXTRA_TYPE), imageUrl, intent.getStringExtra(EXTRA_LINK_URL), duration)
    }
}

package com.obvetix.radiolikemee.ads

import android.content.Context
import com.obvetix.radiolikemee.parse.Logger

/**
 * Records a banner impression: it counts as a display ad for the capping in [AdPolicy].
 */
object BannerTracker {

    @JvmStatic
    fun trackImpression(context: Context, bannerInfo: BannerInfo) {
        AdPolicy(context).countDisplayAd()
        Logger.log("BannerTracker", "impression: " + bannerInfo.imageUrl)
    }
}

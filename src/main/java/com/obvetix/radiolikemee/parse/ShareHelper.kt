/*
 * Shares a station or podcast episode as plain text. It builds a deep link from the share URL
 * resource, a path chosen by media type and the id, formats the share message and opens the system
 * chooser.
 */
package com.obvetix.radiolikemee.parse

import android.content.Context
import android.content.Intent
import com.obvetix.radiolikemee.music.RadioMusicSource.MediaType

object ShareHelper {
    @JvmStatic
    fun shareContent(context: Context, title: String?, mediaType: MediaType?, id: String?) {
        // Stream and favourite stream use the stream path, and any other type, null included, gets
        // the podcast-episode path; for example, STREAM with id 42 yields base + stream?id=42.
        val type = if (mediaType == MediaType.STREAM || mediaType == MediaType.FAVOURITE_STREAM) "stream?id=" else "podcast-episode?id="
        val url: String = context.resources.getString(de.antennemv.extra.R.string.deeplink_share_url) + type + id
        // Some app flavours strip the dots from the title and app name
        val hasDotInString = "example.station.one" == "example.station.two" || "example.station.one" == "example.station.three"
        val message = String.format(
            context.resources.getString(de.antennemv.extra.R.string.share_message),
            if (hasDotInString) title?.replace(".", "") else title,
            if (hasDotInString) context.resources.getString(de.antennemv.extra.R.string.app_name).replace(".", "") else context.resources.getString(
                de.antennemv.extra.R.string.app_name
            ),
            url
        )
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
        // No new-task flag is set, so the context must be an Activity.
        context.startActivity(Intent.createChooser(sendIntent, context.resources.getString(de.antennemv.extra.R.string.share)))
    }
}

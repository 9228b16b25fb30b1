/*
 * Runs on the given handler's thread. An error code calls onDownloadError; any other code reports
 * the progress value from the result bundle.
 */
package com.obvetix.radiolikemee.receivers

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

/** Hands DownloadService's progress for one started download back to its listener, on the handler's thread. */
class EpisodeDownloadReceiver(private val listener: DownloadListener, handler: Handler) : ResultReceiver(handler) {

    interface DownloadListener {
        fun onDownloadError()

        fun onProgress(progress: Int)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode == RESULT_ERROR) {
            listener.onDownloadError()
        } else {
            // A missing bundle or progress key reports 0.
            listener.onProgress(resultData?.getInt(EXTRA_PROGRESS) ?: 0)
        }
    }

    companion object {
        /**
         * Codes the sender passes as resultCode; only RESULT_ERROR is tested here.
         */
        const val RESULT_PROGRESS = 0
        const val RESULT_ERROR = 1
        const val EXTRA_PROGRESS = "progress"
    }
}

/*
 * The push request is built once, at construction, and the same object then serves as that
 * request's callback. onError gets a status and a message, and onFailure gets only a message. All
 * three outcomes are only logged under one tag.
 */
package com.obvetix.radiolikemee.chat

import android.content.Context
import com.obvetix.radiolikemee.parse.Logger
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.post.PostModel
import okhttp3.ResponseBody

/**
 * The device's push details (system, language, tag) as a post to the backend, and its answer,
 * which is only logged.
 */
class PushDeviceInfoCallback(context: Context, osName: String, lang: String, tag: String) : ResponseCallback<ResponseBody> {

    /**
     * The request is fixed when the object is built, so a changed language or tag needs a new
     * instance.
     */
    val request = PostModel("push/device", mapOf("os" to osName, "lang" to lang, "tag" to tag, "app" to context.packageName))

    override fun onSuccess(response: ResponseBody?, error: ApiError?) {
        Logger.log(TAG, "device info sent")
    }

    override fun onError(status: Int, message: String?) {
        Logger.log(TAG, "device info refused: $status $message")
    }

    override fun onFailure(message: String?) {
        Logger.log(TAG, "device info not sent: $message")
    }

    companion object {
        private const val TAG = "PushDeviceInfo"
    }
}

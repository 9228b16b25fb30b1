// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/** Plain HttpURLConnection calls on worker threads, answers posted to the main looper. */
internal object Http {

    class Reply(val status: Int, val body: String) {
        val ok get() = status in 200..299

        /** The "message" of a JSON error body, else the body itself. */
        fun errorMessage(): String = field("message")?.asString ?: body

        /** The "code" of a JSON error body, else the HTTP status. */
        fun errorCode(): Int = field("code")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt ?: status

        private fun field(name: String) = try {
            JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject?.get(name)
        } catch (e: RuntimeException) {
            null
        }
    }

    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "regiocast-api").apply { isDaemon = true } }

    fun resolve(base: String, path: String): String = URL(URL(base), path).toString()

    fun query(name: String, value: String?): String =
        if (value == null) "" else "?" + name + "=" + URLEncoder.encode(value, "UTF-8")

    /** Runs work on a worker thread and hands its result to deliver on the main thread. */
    fun <R> background(work: () -> R, deliver: (R) -> Unit) {
        executor.execute {
            val result = work()
            Handler(Looper.getMainLooper()).post { deliver(result) }
        }
    }

    /** Blocking call; body (if not null) is sent as JSON. */
    @Throws(IOException::class)
    fun execute(method: String, url: String, body: Any?, headers: Map<String, String>): Reply {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            connection.setRequestProperty("Accept", "application/json")
            for ((key, value) in headers) connection.setRequestProperty(key, value)
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(RegiocastApi.gson.toJson(body).toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            return Reply(status, text)
        } finally {
            connection.disconnect()
        }
    }
}

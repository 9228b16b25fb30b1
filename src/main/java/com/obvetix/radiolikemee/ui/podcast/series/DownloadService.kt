/*
 * Downloads each episode on a cached thread pool into filesDir/podcasts under its URL-encoded id.
 * The data goes first into a .part file that is renamed once complete, so getDownloadedFile does
 * not see a file that is still loading. The running map is shared between callers and worker
 * threads: true means loading, and false asks the worker to stop before its next read. When a
 * worker ends, its entry is removed on the main thread, and the service stops itself once the map
 * is empty. Progress goes out on the main thread as a local broadcast and, when given, through a
 * ResultReceiver.
 */
package com.obvetix.radiolikemee.ui.podcast.series

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ResultReceiver
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.receivers.EpisodeDownloadReceiver
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Downloads podcast episodes into the app's files, keyed by episode id. Bound (the series list:
 * download / cancel / delete, progress as "download_podcast" local broadcasts with "id", "progress"
 * and on failure "error") or started with the extras "extraEpisode" (MediaItemData) and
 * "extraEpisodeDownloadReceiver" (the episode-info dialog, progress through the receiver too).
 * It runs until its last download ends; stopping it cancels what is still loading.
 */
class DownloadService : Service() {

    /**
     * Lets a bound client in the same process call download, cancel and delete directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): DownloadService = this@DownloadService
    }

    private val binder = LocalBinder()
    private val executor = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())
    private val running = ConcurrentHashMap<String, Boolean>()

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * A start without an episode stops the service only when nothing is loading. Passing startId
     * keeps a newer start request from being overridden.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val episode = intent?.getParcelableExtra<MediaItemData>(EXTRA_EPISODE)
        val receiver = intent?.getParcelableExtra<ResultReceiver>(EXTRA_RECEIVER)
        if (episode != null) start(episode.mediaId, episode.mediaUri, receiver)
        else if (running.isEmpty()) stopSelf(startId)
        // Not restarted after its process is killed, so unfinished downloads are not resumed.
        return START_NOT_STICKY
    }

    fun download(context: Context, id: String, url: String?) {
        // Started as well as bound, so the download outlives the screen that asked for it.
        context.startService(Intent(context, DownloadService::class.java))
        start(id, url, null)
    }

    /**
     * Only sets the flag. The worker sees it before its next read, deletes the partial file and
     * sends no further report.
     */
    fun cancel(id: String) {
        running[id] = false
    }

    /**
     * Deletes only a completed download, and returns false when there is none.
     */
    fun delete(id: String, context: Context): Boolean = deleteDownload(id, context)

    private fun start(id: String, url: String?, receiver: ResultReceiver?) {
        // A second request for an id that is already loading is ignored.
        if (running[id] == true) return
        running[id] = true
        executor.execute { load(id, url, receiver) }
    }

    private fun load(id: String, url: String?, receiver: ResultReceiver?) {
        val target = fileOf(id, this)
        // For example, id "ep 1" writes podcasts/ep+1.part, which is then renamed to
        // podcasts/ep+1.
        val partial = File(target.parentFile, target.name + ".part")
        try {
            target.parentFile?.mkdirs()
            // A null or malformed url throws here, and the catch reports the error.
            val connection = URL(url).openConnection() as HttpURLConnection
            // -1 when the server sends no length; progress then stays 0 until the final 100.
            val length = connection.contentLengthLong
            var loaded = 0L
            // Starting at -1 makes the first chunk report, even at 0 percent.
            var reported = -1
            connection.inputStream.use { input ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        if (running[id] != true) break
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        loaded += n
                        // 100 is sent once the file is in place.
                        val progress = if (length > 0) (loaded * 100 / length).toInt().coerceAtMost(99) else 0
                        // One message per percent step, not one per buffer.
                        if (progress != reported) {
                            reported = progress
                            report(id, progress, null, receiver)
                        }
                    }
                }
            }
            // A cancelled or stopped download, or a failed rename, deletes the partial file
            // without a report.
            if (running[id] == true && partial.renameTo(target)) {
                report(id, 100, null, receiver)
            } else {
                partial.delete()
            }
        } catch (e: Exception) {
            // Any network or disk failure removes the partial file and reports progress 0 with the
            // message as the error.
            partial.delete()
            report(id, 0, e.message ?: e.toString(), receiver)
        } finally {
            // Posted after this worker's reports, so the entry is removed only after they are
            // delivered. The last download to end stops the service.
            main.post {
                running.remove(id)
                if (running.isEmpty()) stopSelf()
            }
        }
    }

    private fun report(id: String, progress: Int, error: String?, receiver: ResultReceiver?) {
        // Workers call this method, so delivery is moved to the main thread.
        main.post {
            val intent = Intent(ACTION_PROGRESS).putExtra("id", id).putExtra("progress", progress)
            if (error != null) intent.putExtra("error", error)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            // The receiver gets RESULT_ERROR with progress 0; the error text travels only in the
            // broadcast.
            receiver?.send(if (error != null) EpisodeDownloadReceiver.RESULT_ERROR else EpisodeDownloadReceiver.RESULT_PROGRESS,
                    Bundle().apply { putInt(EpisodeDownloadReceiver.EXTRA_PROGRESS, progress) })
        }
    }

    override fun onDestroy() {
        // Flags every download to stop, and the workers then delete their partial files. shutdown
        // accepts no new tasks.
        for (id in running.keys) running[id] = false
        executor.shutdown()
        super.onDestroy()
    }

    companion object {
        const val ACTION_PROGRESS = "download_podcast"
        const val EXTRA_EPISODE = "extraEpisode"
        const val EXTRA_RECEIVER = "extraEpisodeDownloadReceiver"

        /**
         * Encoding keeps ids free of path separators, e.g. "a/b" becomes a%2Fb.
         */
        private fun fileOf(id: String, context: Context) =
                File(File(context.filesDir, "podcasts"), URLEncoder.encode(id, "UTF-8"))

        /** The downloaded audio of the episode, null when it isn't (completely) downloaded. */
        @JvmStatic
        fun getDownloadedFile(id: String?, context: Context): File? =
                id?.let { fileOf(it, context) }?.takeIf { it.isFile }

        /**
         * False when no completed file exists or when deleting it fails.
         */
        @JvmStatic
        fun deleteDownload(id: String?, context: Context): Boolean = getDownloadedFile(id, context)?.delete() ?: false
    }
}

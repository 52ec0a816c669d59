// Stand-in for the PRDownloader download library (package com.downloader), which no registry
// here serves: only the members this app calls, written from its callers. It does the real
// transfer with the platform's HttpURLConnection into a temporary file that becomes the named
// file on success, and calls back on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/**
 * Nothing needs initializing here, whereas PRDownloader must be initialized with a context before
 * any download starts.
 */
object PRDownloader {
    internal val running = ConcurrentHashMap<Int, DownloadRequest>()
    internal val ids = AtomicInteger()
    internal val executor = Executors.newCachedThreadPool()

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)

    /** Cancels every running download and deletes its temporary file. */
    fun cancelAll() {
        running.values.forEach { it.cancel() }
    }
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, File(dirPath, fileName))
}

class Progress(val currentBytes: Long, val totalBytes: Long)

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()

    /**
     * This gets the raw exception, whereas PRDownloader's listener receives the library's own
     * Error type.
     */
    fun onError(error: Exception)
}

class DownloadRequest(private val url: String, private val file: File) {
    private val tempFile = File(file.path + ".temp")
    private val mainThread = Handler(Looper.getMainLooper())
    private var progressListener: OnProgressListener? = null
    private var future: Future<*>? = null
    private var id = 0

    @Volatile
    private var cancelled = false

    fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

    /** Starts the download in the background and gives its id. */
    fun start(listener: OnDownloadListener): Int {
        // Ids here come from a running counter, whereas PRDownloader derives an id from the url,
        // directory and file name, so repeating a request repeats its id.
        id = PRDownloader.ids.incrementAndGet()
        PRDownloader.running[id] = this
        future = PRDownloader.executor.submit {
            try {
                transfer()
                if (!cancelled && !tempFile.renameTo(file)) throw IOException("cannot write $file")
                post { listener.onDownloadComplete() }
            } catch (e: Exception) {
                tempFile.delete()
                post { listener.onError(e) }
            } finally {
                PRDownloader.running.remove(id)
            }
        }
        return id
    }

    internal fun cancel() {
        cancelled = true
        future?.cancel(true)
        tempFile.delete()
        PRDownloader.running.remove(id)
    }

    private fun transfer() {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $url")
            val total = connection.contentLengthLong
            file.parentFile?.mkdirs()
            connection.inputStream.use { input ->
                tempFile.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var received = 0L
                    while (!cancelled) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        received += count
                        val progress = Progress(received, total)
                        post { progressListener?.onProgress(progress) }
                    }
                }
            }
        } finally {
            connection.disconnect()
            if (cancelled) tempFile.delete()
        }
    }

    /** Runs on the main thread unless the download was cancelled meanwhile. */
    private fun post(action: () -> Unit) {
        mainThread.post { if (!cancelled) action() }
    }
}

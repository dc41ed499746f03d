/*
 * Produces a PNG thumbnail from a video frame on a background thread and reports the outcome.
 * generate queues the job, extractFrame takes a frame or else the embedded cover art through
 * MediaMetadataRetriever, saveBitmap writes it via a temporary file, and results reach the
 * callback on the main thread. init must run before any file or content URI is handled, because
 * extractFrame reads the shared application context.
 */
package `is`.xyz.mpv.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper

import `is`.xyz.mpv.LogUtils
import `is`.xyz.mpv.ThumbnailEvent

import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

import org.greenrobot.eventbus.EventBus

object ThumbnailGenerator {
    interface ThumbnailCallback {
        fun onThumbnailReady(outputFile: File)
        fun onThumbnailError(e: Exception)
    }

    /**
     * A single worker thread, so queued thumbnails are produced one at a time in submit order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private lateinit var appContext: Context // 初始化上下文
    private val mainHandler = Handler(Looper.getMainLooper())

    fun init(context: Context) {
        // Keeps the application context, so this singleton does not hold on to a short-lived
        // Activity.
        appContext = context.applicationContext
    }

    // 帧提取方法（带降级策略）
    @Throws(IOException::class)
    private fun extractFrame(videoUri: Uri, timeSec: Long): Bitmap {
        val retriever = MediaMetadataRetriever()
        try {
            // Local and content URIs need a Context to resolve, network URIs go in as plain
            // strings, and any other scheme fails before extraction.
            when (videoUri.scheme) {
                "file", "content" -> retriever.setDataSource(appContext, videoUri)
                "http", "https" -> retriever.setDataSource(videoUri.toString())
                else -> throw IOException("Unsupported URI scheme: ${videoUri.scheme}")
            }

            // 多阶段帧提取
            return retriever.getFrameAtTime(
                timeSec * 1000 * 1000, // 转换为微秒
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC
            ) ?: retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            ?: throw IOException("Failed to extract frame from video: $videoUri")
        } finally {
            // Runs in finally, so the native retriever is freed both on success and when an
            // exception is thrown.
            retriever.release()
        }
    }

    // 保存方法（带原子写入）
    @Throws(IOException::class)
    private fun saveBitmap(bitmap: Bitmap, outputFile: File) {
        // A partly written PNG carries the .tmp name and never the final one.
        val tempFile = File(outputFile.parent, "${outputFile.name}.tmp")
        tempFile.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) // 高质量PNG
            it.flush()
        }
        tempFile.renameTo(outputFile)
    }

    fun generate(
        videoUri: Uri,
        timeSec: Long,
        outputFile: File,
        callback: ThumbnailCallback? = null,
        originUrl :String? =null
    ) {
        executor.submit {
            try {
                outputFile.parentFile?.mkdirs() // 确保目录存在

                // 阶段1：提取帧
                val bitmap = extractFrame(videoUri, timeSec)

                // 阶段2：保存文件
                saveBitmap(bitmap, outputFile)

                //通知完成
                if (originUrl != null) {
                    // Posted from the worker thread, before the callback, and only when originUrl
                    // is given.
                    EventBus.getDefault().post(ThumbnailEvent(originUrl))
                }

                // 阶段3：回调成功
                mainHandler.post {
                    callback?.onThumbnailReady(outputFile)
                }
            } catch (e: Exception) {
                LogUtils.log("Thumbnail generation failed: $e")
                e.printStackTrace()
                // Failures from any stage land here, and the error is delivered on the main thread
                // just like a success.
                mainHandler.post {
                    callback?.onThumbnailError(e)
                }
            }
        }

    }

    // 关闭线程池资源
    fun shutdown() {
        if (!executor.isShutdown) {
            // After this the executor rejects new tasks, so later generate calls cannot queue
            // work.
            executor.shutdown()
        }
    }

}

/*
 * App-wide helpers: sets of schemes and extensions to test input against, an asset copier and a
 * lookup from a descriptor to a path. Both functions catch and log their failures, so callers see
 * only nothing copied or a null result.
 */
package `is`.xyz.mpv

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream

object Utils {
    private const val TAG = "Utils"

    /**
     * Schemes a typed URL may use: the ones BackgroundPlaybackService.resolveUri hands to the
     * player, either directly or through the local streaming server (smb, webdav).
     */
    val PROTOCOLS = setOf(
        "file", "content", "http", "https", "smb", "webdav",
        "rtsp", "mms", "mmst", "mmsh", "rtmp", "rtmps", "rtp", "tcp", "udp", "lavf"
    )

    /**
     * File extensions (lowercase, without the dot) that count as audio when no MIME type is known.
     */
    val AUDIO_EXTENSIONS = setOf(
        "mp3", "aac", "m4a", "flac", "wav", "ogg", "oga", "opus", "wma", "ape",
        "alac", "aiff", "aif", "mka", "ac3", "dts", "amr", "mp2", "wv", "tta"
    )

    /**
     * Copies the files at the top of the app's assets into filesDir, so the player can open them
     * by path. A file already there with the same size is kept. With no assets nothing is copied.
     */
    fun copyAssets(context: Context) {
        val assetManager = context.assets
        val names = try {
            // A null list returns at once; a failure to list is logged and also returns.
            assetManager.list("") ?: return
        } catch (e: Exception) {
            Log.e(TAG, "Failed to list assets", e)
            return
        }
        for (name in names) {
            val outFile = File(context.filesDir, name)
            try {
                // Folders can't be opened as a stream; they throw here and are skipped.
                assetManager.open(name).use { input ->
                    if (outFile.exists() && outFile.length() == input.available().toLong())
                        return@use
                    outFile.outputStream().use { output -> input.copyTo(output) }
                    Log.v(TAG, "Copied asset $name")
                }
            } catch (e: Exception) {
                // Failures are handled per file: a bad asset is logged and the loop moves on to
                // the next one.
                Log.v(TAG, "Skipped asset $name: ${e.message}")
            }
        }
    }

    /**
     * Follows the /proc/self/fd link of a descriptor to the file behind it. Returns the path only
     * when that file can be opened for reading directly, else null.
     */
    fun findRealPath(fd: Int): String? {
        try {
            val path = File("/proc/self/fd/$fd").canonicalPath
            // A link that doesn't lead to a real file resolves to a path still under /proc and is
            // rejected.
            if (!path.startsWith("/proc") && File(path).canRead()) {
                // canRead only checks permissions; reading one byte proves the open actually
                // works.
                FileInputStream(path).use { it.read() }
                return path
            }
        } catch (e: Exception) {
            Log.v(TAG, "No readable real path for fd $fd: ${e.message}")
        }
        return null
    }
}

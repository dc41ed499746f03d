package `is`.xyz.mpv.utils

import android.content.Context
import java.security.MessageDigest

object CommonUtils {
    /**
     * Lowercase hex MD5 of the URL's UTF-8 bytes: 32 characters, safe as a preference key and as
     * a URL path segment. It matches the thumbnail names under filesDir/thumbnails.
     */
    fun urlToHash(url: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    fun dp2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}

package `is`.xyz.mpv.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.net.toUri
import `is`.xyz.mpv.Utils

object AudioUtils {
    private fun getFileNameFromUri(context: Context, uri: Uri): String {
        // Returned when the query throws or yields no row; it has no dot, so the extension check
        // finds no match.
        var fileName = "unknown_file"
        try {
            // 尝试从 OpenableColumns 获取
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    fileName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }

        } catch (e: Exception) {
            // Failures are printed and swallowed, so the caller always gets a name.
            e.printStackTrace()
        }
        return fileName
    }

    fun checkIsAudio(context: Context, currentPlayOriginPath: String): Boolean {

        val uri = currentPlayOriginPath.toUri()
        // 1. 检查 MIME 类型 (针对 content://)
        if (currentPlayOriginPath.startsWith("content://")) {

            val mimeType = context.contentResolver.getType(uri)
            // A null or non-audio MIME type falls through to the extension check.
            if (mimeType != null && mimeType.startsWith("audio/")) {
                return true
            }
        }

        var fileName = currentPlayOriginPath
        if (currentPlayOriginPath.startsWith("content://")) {
            fileName = getFileNameFromUri(context, uri)
        } else if (currentPlayOriginPath.contains("://")) {
            // 普通 URI，取路径部分
            fileName = currentPlayOriginPath.substringBefore("?").substringBefore("#")
        }
        val extension = fileName.substringAfterLast(".", "").lowercase()

        if (extension in Utils.AUDIO_EXTENSIONS) {
            return true
        }
        return false
    }
}

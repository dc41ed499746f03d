/*
 * Holds one video folder's display data: its ids, name, video count and optional thumbnail.
 */
package `is`.xyz.mpv.localvideo

import android.net.Uri

data class VideoFolder(
    val id: String,
    val name: String,
    val bucketId: String,
    val count: Int,
    val thumbnailUri: Uri? = null
)

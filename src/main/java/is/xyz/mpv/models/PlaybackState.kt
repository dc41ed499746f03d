package `is`.xyz.mpv.models

import android.graphics.Bitmap

/**
 * What the mini player shows: progress and duration are in seconds.
 */
data class PlaybackState(
    val title: String?,
    val progress: Int,
    val duration: Int,
    val isPlaying: Boolean,
    val cover: Bitmap?
)

/*
 * Moves the aspect ratio one step around the cycle FIT, CROP, STRETCH, ORIGINAL and back to FIT.
 * It passes the new mode and window size to the service and calls onComplete from the service's
 * callback.
 */
package `is`.xyz.mpv.manager

import android.content.Context
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.MPVActivity.AspectRatioMode

class RatioManager(
    private val context: Context,
    private val backgroundPlaybackService: BackgroundPlaybackService
) {
    fun cycleAspectRatio(windowWidth: Int, windowHeight: Int, onComplete: () -> Unit) {
        // With no current value the mode counts as FIT, so the first cycle picks CROP.
        val currentMode = backgroundPlaybackService.currentAspectRatioModeLiveData.value ?: AspectRatioMode.FIT
        val nextMode = when (currentMode) {
            AspectRatioMode.FIT -> AspectRatioMode.CROP
            AspectRatioMode.CROP -> AspectRatioMode.STRETCH
            AspectRatioMode.STRETCH -> AspectRatioMode.ORIGINAL
            AspectRatioMode.ORIGINAL -> AspectRatioMode.FIT
        }
        backgroundPlaybackService.setAspectRatio(nextMode, windowWidth, windowHeight) {
            onComplete()
        }
    }
}

/*
 * Turns pan and pinch gestures into mpv's video-zoom and video-pan properties, clamping pan so the
 * zoomed picture's edges never leave the video container. Zoom is held as a base-2 logarithm, so 0
 * is original size, -1 is half size and log2(5) is five times. updateVideoMetrics must supply the
 * on-screen video size first, because pan limits and pan steps return early while that size is
 * zero. Zooming from outside into the zone near original size snaps back to it when the pinch
 * ends. Pan, zoom and reset results are copied into the background playback service when one is
 * present.
 */
package `is`.xyz.mpv.gestures

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View

import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.R
import `is`.xyz.mpv.TouchGestures
import `is`.xyz.mpv.databinding.PlayerBinding

import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.roundToInt

class MpvPanZoomHandler(
    private val context: Context,
    private val binding: PlayerBinding,
    private val gestures: TouchGestures,
    private val backgroundPlaybackService: BackgroundPlaybackService?,
    private val fadeGestureText: () -> Unit
) : PanZoomHandler {

    private val MAX_ZOOM = log2(5.0)
    private val MIN_ZOOM = -1.0
    private val PAN_SENSITIVITY = 1.0
    private val ZOOM_SENSITIVITY = 0.5

    private var videoOnScreenWidth = 0.0
    private var videoOnScreenHeight = 0.0

    private var initialPanX = 0.0
    private var initialPanY = 0.0

    private var wasOutsideSnapZone = false
    private var isNearOriginalSize = false

    override fun updateVideoMetrics(displayWidth: Float, displayHeight: Float) {
        videoOnScreenWidth = displayWidth.toDouble()
        videoOnScreenHeight = displayHeight.toDouble()
    }

    /**
     * Returns half the overflow of the scaled video beyond the container, as a fraction of the
     * scaled size. A 1000 px wide video in a 1000 px container at zoom 1 (scale 2) gives (2000 -
     * 1000) / 4000 = 0.25. Returns null while the video size is unknown.
     */
    private fun getPanLimits(zoom: Double): Pair<Double, Double>? {
        val containerWidth = binding.videoContainer.width.toDouble()
        val containerHeight = binding.videoContainer.height.toDouble()

        if (videoOnScreenWidth <= 0 || videoOnScreenHeight <= 0) return null

        val scale = 2.0.pow(zoom)
        if (scale <= 0) return null

        // Limits are relative to the scaled video size; no panning when it fits the container
        val scaledVideoWidthInContainer = videoOnScreenWidth * scale
        val maxPanX = if (scaledVideoWidthInContainer > containerWidth) {
            (scaledVideoWidthInContainer - containerWidth) / (2 * videoOnScreenWidth * scale)
        } else {
            0.0
        }
        val scaledVideoHeightInContainer = videoOnScreenHeight * scale
        val maxPanY = if (scaledVideoHeightInContainer > containerHeight) {
            (scaledVideoHeightInContainer - containerHeight) / (2 * videoOnScreenHeight * scale)
        } else {
            0.0
        }

        return Pair(maxPanX, maxPanY)
    }

    override fun onPan(dx: Float, dy: Float, isDragGesture: Boolean, viewWidth: Float, viewHeight: Float) {
        val zoomNorm = MPVLib.getPropertyDouble("video-zoom") ?: 0.0
        val scale = 2.0.pow(zoomNorm)
        // No panning unless zoomed in beyond original size.
        if (scale <= 1.0) return

        // The non-drag call marks the start of a gesture by recording the current pan. Later drag
        // deltas are added to this base, not to the last value, so dx and dy act as totals since
        // that start.
        if (!isDragGesture) {
            initialPanX = MPVLib.getPropertyDouble("video-pan-x") ?: 0.0
            initialPanY = MPVLib.getPropertyDouble("video-pan-y") ?: 0.0
            return
        }

        if (videoOnScreenWidth <= 0 || videoOnScreenHeight <= 0) return

        val panLimits = getPanLimits(zoomNorm) ?: return
        val (maxPanX, maxPanY) = panLimits

        // Converts the drag fraction to pan units: dx of 0.1 over a 1000 px view, with a 1000 px
        // video at scale 2, moves the pan by 100 / 2000 = 0.05.
        val panDeltaX = (dx.toDouble() * viewWidth) / (videoOnScreenWidth * scale)
        val panDeltaY = (dy.toDouble() * viewHeight) / (videoOnScreenHeight * scale)

        val newPanX = initialPanX + (panDeltaX * PAN_SENSITIVITY)
        val newPanY = initialPanY + (panDeltaY * PAN_SENSITIVITY)

        val clampedPanX = newPanX.coerceIn(-maxPanX, maxPanX)
        val clampedPanY = newPanY.coerceIn(-maxPanY, maxPanY)

        MPVLib.setPropertyDouble("video-pan-x", clampedPanX)
        MPVLib.setPropertyDouble("video-pan-y", clampedPanY)
        backgroundPlaybackService?.let { saveState(it) }
    }

    override fun onZoom(scaleFactor: Float, isPinchGesture: Boolean) {
        // Calculate the new zoom level in mpv's logarithmic scale
        val currentZoom = MPVLib.getPropertyDouble("video-zoom") ?: 0.0
        // Works at half sensitivity in log space: a pinch factor of 2 adds 0.5 to the zoom,
        // scaling by about 1.41, and the result stays between half and five times.
        val newZoom = (currentZoom + log2(scaleFactor.toDouble()) * ZOOM_SENSITIVITY).coerceIn(MIN_ZOOM, MAX_ZOOM)

        val newScale = 2.0.pow(newZoom) // Convert mpv's zoom level to a linear scale factor
        // The snap zone is 90 to 110 percent. It arms only after the zoom has left that band
        // during this gesture, so a pinch that starts at original size does not snap at once.
        val isOutsideNow = newScale < 0.9 || newScale > 1.1
        if (isOutsideNow) {
            wasOutsideSnapZone = true
        }

        val isNearNow = !isOutsideNow && wasOutsideSnapZone
        // Feedback runs only when entering or leaving the zone, not on every update inside it.
        if (isNearNow != isNearOriginalSize) {
            isNearOriginalSize = isNearNow
            if (isNearOriginalSize) {
                binding.root.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                binding.zoomSnapEffect.visibility = View.VISIBLE
                binding.zoomSnapEffect.animate()
                    .alpha(1f)
                    .setDuration(150)
                    .start()
            } else {
                binding.zoomSnapEffect.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction { binding.zoomSnapEffect.visibility = View.GONE }
                    .start()
            }
        }

        // When zooming out to or below the original size, immediately center the video
        // by resetting the pan.
        if (newScale < 1.1) {
            MPVLib.setPropertyDouble("video-pan-x", 0.0)
            MPVLib.setPropertyDouble("video-pan-y", 0.0)
        } else {
            // Prevent panning out of bounds when zooming in
            val panLimits = getPanLimits(newZoom)
            // Limits use the new zoom, so zooming out partway cannot leave the picture panned past
            // its edges.
            if (panLimits != null) {
                val (maxPanX, maxPanY) = panLimits
                val currentPanX = MPVLib.getPropertyDouble("video-pan-x") ?: 0.0
                val currentPanY = MPVLib.getPropertyDouble("video-pan-y") ?: 0.0
                val clampedPanX = currentPanX.coerceIn(-maxPanX, maxPanX)
                val clampedPanY = currentPanY.coerceIn(-maxPanY, maxPanY)
                MPVLib.setPropertyDouble("video-pan-x", clampedPanX)
                MPVLib.setPropertyDouble("video-pan-y", clampedPanY)
            }
        }

        MPVLib.setPropertyDouble("video-zoom", newZoom)

        val zoomPercentage = (newScale * 100).roundToInt()
        // Zoom state counts as active only above 110 percent, which matches the top edge of the
        // snap zone.
        gestures.videoZoomState = zoomPercentage > 110
        binding.gestureTextView.text = context.getString(R.string.ui_zoom, zoomPercentage)
        fadeGestureText()
        
        backgroundPlaybackService?.let { saveState(it) }
    }

    override fun onZoomEnd() {
        // Ending the pinch inside the armed zone snaps to exact original size and fades the
        // highlight out.
        if (isNearOriginalSize) {
            reset()
            binding.zoomSnapEffect.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction { binding.zoomSnapEffect.visibility = View.GONE }
                .start()
        }
        // Cleared at every gesture end, so the next pinch must leave the zone again before it can
        // snap.
        isNearOriginalSize = false
        wasOutsideSnapZone = false
    }

    override fun reset() {
        MPVLib.setPropertyDouble("video-zoom", 0.0)
        MPVLib.setPropertyDouble("video-pan-x", 0.0)
        MPVLib.setPropertyDouble("video-pan-y", 0.0)
        backgroundPlaybackService?.let { saveState(it) }
    }

    override fun restoreState(service: BackgroundPlaybackService) {
        MPVLib.setPropertyDouble("video-zoom", service.videoZoom.toDouble())
        MPVLib.setPropertyDouble("video-pan-x", service.videoPanX.toDouble())
        MPVLib.setPropertyDouble("video-pan-y", service.videoPanY.toDouble())

        // Recomputes the zoom state from the saved value, because restoring the properties does
        // not run onZoom.
        val zoomPercentage = (2.0.pow(service.videoZoom.toDouble()) * 100).roundToInt()
        gestures.videoZoomState = zoomPercentage > 110
    }

    override fun saveState(service: BackgroundPlaybackService) {
        // Missing properties are saved as zero, which is the original unpanned state.
        service.videoZoom = (MPVLib.getPropertyDouble("video-zoom") ?: 0.0).toFloat()
        service.videoPanX = (MPVLib.getPropertyDouble("video-pan-x") ?: 0.0).toFloat()
        service.videoPanY = (MPVLib.getPropertyDouble("video-pan-y") ?: 0.0).toFloat()
    }
}

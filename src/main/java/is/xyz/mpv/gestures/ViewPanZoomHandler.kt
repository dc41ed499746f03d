/*
 * Applies pan and zoom gestures to the player's video container, plays haptic and visual feedback
 * when a pinch comes back near 100%, and copies the transform into the background playback
 * service. onZoom tracks two flags during a gesture: whether the zoom has left the 90–110% band,
 * and whether the snap overlay is showing. If the overlay is showing when the pinch is released,
 * onZoomEnd resets the transform to original, then clears both flags for the next gesture. Pan,
 * zoom and reset each call saveState when a service is present, and restoreState reads the saved
 * values back.
 */
package `is`.xyz.mpv.gestures

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.R
import `is`.xyz.mpv.TouchGestures
import `is`.xyz.mpv.databinding.PlayerBinding
import kotlin.math.ln
import kotlin.math.pow

class ViewPanZoomHandler(
    private val context: Context,
    private val binding: PlayerBinding,
    private val gestures: TouchGestures,
    private val backgroundPlaybackService: BackgroundPlaybackService?,
    private val fadeGestureText: () -> Unit
) : PanZoomHandler {
    /**
     * True while the snap overlay is shown; onZoom compares it with the new decision so the haptic
     * feedback and fade run only when the state changes, not on every zoom step.
     */
    private var isNearOriginalSize = false
    /**
     * Set once the zoom leaves the band during a gesture and cleared in onZoomEnd, so a pinch that
     * starts at 100% does not snap straight away.
     */
    private var wasOutsideSnapZone = false
    override fun onPan(dx: Float, dy: Float, isDragGesture: Boolean, viewWidth: Float, viewHeight: Float) {
        binding.videoContainer.pan(dx, dy, isDragGesture, viewWidth, viewHeight)
        backgroundPlaybackService?.let { saveState(it) }
    }

    override fun onZoom(scaleFactor: Float, isPinchGesture: Boolean) {
        binding.videoContainer.zoom(scaleFactor, isPinchGesture)
        val zoomPercent = binding.videoContainer.getCurrentZoomPercent()
        val normalizedZoom = zoomPercent / 100f
        // The band is 90–110%: zoomPercent 105 gives 1.05, which is inside, while 120 gives 1.2,
        // which is outside.
        val isNearOriginal = normalizedZoom in 0.9f..1.1f

        if (!isNearOriginal) {
            wasOutsideSnapZone = true
        }
        // Snap only after the zoom has left the snap zone at least once
        val shouldShowSnapEffect = isNearOriginal && wasOutsideSnapZone
        if (shouldShowSnapEffect != isNearOriginalSize) {
            isNearOriginalSize = shouldShowSnapEffect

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
                    .withEndAction {
                        binding.zoomSnapEffect.visibility = View.GONE
                    }
                    .start()
            }
        }

        // Only the upper bound counts here, so a zoom of 80% is reported as not zoomed.
        gestures.setVideoZoomState(zoomPercent > 110)
        binding.gestureTextView.text = context.getString(R.string.ui_zoom, zoomPercent)
        fadeGestureText()

        backgroundPlaybackService?.let { saveState(it) }
    }

    override fun onZoomEnd() {
        // Releasing while the overlay shows puts the transform back exactly to original and fades
        // the overlay out.
        if (isNearOriginalSize) {
            reset()
            binding.zoomSnapEffect.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction {
                    binding.zoomSnapEffect.visibility = View.GONE
                }
                .start()
        }
        isNearOriginalSize = false
        wasOutsideSnapZone = false
    }

    override fun reset() {
        binding.videoContainer.resetTransform()
        backgroundPlaybackService?.let { saveState(it) }
    }

    override fun restoreState(service: BackgroundPlaybackService) {
        // Zoom is stored as a base-2 logarithm
        val zoom = 2.0.pow(service.videoZoom.toDouble()).toFloat()
        binding.videoContainer.setTransform(zoom, service.videoPanX, service.videoPanY)
        // Restoring does not go through onZoom, so the zoomed state is recomputed here from the
        // restored transform.
        gestures.setVideoZoomState(binding.videoContainer.getCurrentZoomPercent() > 110)
    }

    override fun saveState(service: BackgroundPlaybackService) {
        // Zoom 2.0 saves 1.0, zoom 0.5 saves -1.0, and zoom 1.0 saves 0, so zooming in and out by
        // the same factor gives values of equal size; restoreState inverts this with 2^x.
        service.videoZoom = (ln(binding.videoContainer.currentZoom.toDouble()) / ln(2.0)).toFloat()
        service.videoPanX = binding.videoContainer.currentPanX
        service.videoPanY = binding.videoContainer.currentPanY
    }

    override fun updateVideoMetrics(displayWidth: Float, displayHeight: Float) {

    }
}

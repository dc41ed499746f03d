/*
 * Contract for pan and zoom gesture handling: pan and zoom callbacks, reset, saving and restoring
 * through the background playback service, and display size updates.
 */
package `is`.xyz.mpv.gestures

import `is`.xyz.mpv.BackgroundPlaybackService

interface PanZoomHandler {
    fun onPan(dx: Float, dy: Float, isDragGesture: Boolean, viewWidth: Float, viewHeight: Float)
    fun onZoom(scaleFactor: Float, isPinchGesture: Boolean)
    fun onZoomEnd()
    fun reset()
    fun restoreState(service: BackgroundPlaybackService)
    fun saveState(service: BackgroundPlaybackService)
    fun updateVideoMetrics(displayWidth: Float, displayHeight: Float)
}

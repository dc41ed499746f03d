/*
 * Turns raw touches on the video into player actions. onTouchEvent passes each event to the scale
 * detector, then to the gesture detector, and restores any temporary speed when the finger lifts.
 * Both detectors share the drag flag and drag origin, and both rely on panZoomHandler and
 * videoZoomState, which the owner sets.
 */
package `is`.xyz.mpv

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.preference.PreferenceManager
import `is`.xyz.mpv.gestures.PanZoomHandler

/**
 * Touch gestures on the video:
 * - a single tap toggles the controls;
 * - a double tap runs what gesture_tap_left/_center/_right says for the third it lands in
 *   ("custom" sends mpv the key 0x10001, 0x10002 or 0x10003, to be bound in input.conf);
 * - a long press on the left or right half set to "apply_custom_speed" plays at
 *   custom_speed_value until the finger lifts;
 * - a pinch zooms and, once zoomed, a drag pans, both through the PanZoomHandler.
 * The preferences are read when a gesture happens, so changes apply without a restart.
 */
class TouchGestures(context: Context, private val listener: Listener) {
    interface Listener {
        fun onSingleTap()
        /** Text to show over the video while a gesture lasts, null to fade it out. */
        fun onGestureText(text: String?)
    }

    var panZoomHandler: PanZoomHandler? = null

    /** True while the video is zoomed in, so drags pan it. */
    var videoZoomState = false
        /**
         * Renamed on the JVM, because the property's default setter would clash with
         * setVideoZoomState(Boolean) below.
         */
        @JvmName("updateVideoZoomState") set

    fun setVideoZoomState(zoomed: Boolean) {
        videoZoomState = zoomed
    }

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * The view from the latest touch, used for its size; before any touch arrives, the tap, press
     * and scroll handlers do nothing.
     */
    private var view: View? = null
    private var dragging = false
    private var dragStartX = 0f
    private var dragStartY = 0f
    /**
     * The speed to restore when the finger lifts; null while no long press has changed it.
     */
    private var speedBeforeLongPress: Double? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener.onSingleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val width = view?.width ?: return false
            // Thirds of the width: on a 900 px view a tap at x 700 is past 600, so it falls in
            // area 2, reads gesture_tap_right, and "custom" sends keypress 0x10003.
            val area = when {
                e.x < width / 3f -> 0
                e.x < width * 2f / 3f -> 1
                else -> 2
            }
            val key = arrayOf("gesture_tap_left", "gesture_tap_center", "gesture_tap_right")[area]
            // Only "custom" acts here; the default "none" or any other value leaves the double tap
            // consumed with no effect.
            when (prefs.getString(key, "none")) {
                "custom" -> MPVLib.command(arrayOf("keypress", "0x%x".format(0x10001 + area)))
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val width = view?.width ?: return
            val key = if (e.x < width / 2f) "gesture_long_press_left" else "gesture_long_press_right"
            if (prefs.getString(key, "none") == "apply_custom_speed") {
                val speed = prefs.getFloat("custom_speed_value", 1f).toDouble()
                // A missing speed is saved as 1.0; with custom_speed_value 2, the text shown is
                // "2.0x".
                speedBeforeLongPress = MPVLib.getPropertyDouble("speed") ?: 1.0
                MPVLib.setPropertyDouble("speed", speed)
                listener.onGestureText("${speed}x")
            }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val handler = panZoomHandler ?: return false
            val v = view ?: return false
            // Pans only while zoomed, with one finger and no pinch in progress; otherwise the
            // scroll is declined.
            if (!videoZoomState || scaleDetector.isInProgress || e2.pointerCount > 1) return false
            val w = v.width.toFloat()
            val h = v.height.toFloat()
            // The first scroll of a drag stores its origin and calls onPan with zero offsets and
            // false before the real offsets follow. Example: width 1000, start 200, now 450 gives
            // 0.25.
            if (!dragging) {
                dragging = true
                dragStartX = e2.x
                dragStartY = e2.y
                handler.onPan(0f, 0f, false, w, h)
            }
            // Offsets are measured from the drag start, as fractions of the view.
            handler.onPan((e2.x - dragStartX) / w, (e2.y - dragStartY) / h, true, w, h)
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            panZoomHandler?.onZoom(detector.scaleFactor, true)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            panZoomHandler?.onZoomEnd()
            // The finger left on the screen starts a new drag from where it is.
            dragging = false
        }
    })

    fun onTouchEvent(v: View, e: MotionEvent): Boolean {
        view = v
        if (e.actionMasked == MotionEvent.ACTION_DOWN) dragging = false
        // The scale detector runs first, so isInProgress already reflects this event when onScroll
        // checks it.
        scaleDetector.onTouchEvent(e)
        gestureDetector.onTouchEvent(e)
        // ACTION_CANCEL counts as a lift, so an interrupted press still restores the speed.
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            dragging = false
            speedBeforeLongPress?.let {
                MPVLib.setPropertyDouble("speed", it)
                speedBeforeLongPress = null
                listener.onGestureText(null)
            }
        }
        return true
    }
}

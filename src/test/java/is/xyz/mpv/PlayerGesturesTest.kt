/*
 * Plays a two-file list on a landscape screen, feeds synthetic touch sequences into the video
 * container, and checks the player properties, service fields and views those touches change.
 * touch builds one multi-pointer MotionEvent, and tap, pinch and drag build timed sequences from
 * it. Each helper then advances the main looper, so handlers and delayed gesture timers run before
 * the asserts. setUp opens the list and tearDown closes the player. Preference edits use commit,
 * so they are stored before the next gesture reads them.
 */
package `is`.xyz.mpv

import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Touches on the video of the player screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w720dp-h360dp-land")
class PlayerGesturesTest {
    private val player = PlayerTestSupport()
    private val list = listOf(player.media("a.mp4"), player.media("b.mp4"))
    private val prefs = PreferenceManager.getDefaultSharedPreferences(player.app)
    /**
     * These are getters rather than stored values, so they always follow whichever activity player
     * currently holds, including after the screen is replaced.
     */
    private val binding get() = player.activity.binding
    private val video get() = binding.videoContainer

    @Before
    fun setUp() {
        player.open(list)
    }

    @After
    fun tearDown() = player.close()

    /** Sends one touch event; each finger is an (x, y) pair. */
    private fun touch(down: Long, at: Long, action: Int, vararg fingers: Pair<Float, Float>) {
        // Pointer ids follow the finger order: the first pair is id 0 and the second is id 1, the
        // indices that the pointer-down and pointer-up actions use.
        val props = Array(fingers.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(fingers.size) { MotionEvent.PointerCoords().apply { x = fingers[it].first; y = fingers[it].second; pressure = 1f; size = 1f } }
        // Every event in a sequence shares one down time, so they read as one gesture. Meta state,
        // button state, edge flags and flags are 0, and precision is 1.
        video.dispatchTouchEvent(MotionEvent.obtain(down, at, action, fingers.size, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }

    private fun tap(x: Float, count: Int = 1) {
        val t = SystemClock.uptimeMillis()
        // Taps land at 40% of the height, above the centre line.
        val y = video.height * 0.4f
        repeat(count) {
            // Repeated taps start 150 ms apart and each lasts 50 ms. With count 2, the downs are
            // at t and t+150, leaving a 100 ms gap between the first up and the second down.
            touch(t + it * 150L, t + it * 150L, MotionEvent.ACTION_DOWN, x to y)
            touch(t + it * 150L, t + it * 150L + 50, MotionEvent.ACTION_UP, x to y)
        }
        // The clock moves 400 ms past the start of the taps, so timers started by the taps can
        // fire before the caller asserts.
        player.idleFor(400)
    }

    /** Two fingers around the centre, their distance going through [spans]. */
    private fun pinch(vararg spans: Float) {
        val t = SystemClock.uptimeMillis()
        val cx = video.width / 2f
        val cy = video.height / 2f
        // Both fingers sit on the horizontal line through the centre, span apart. For span 200 on
        // a 1000 px wide view they are at x 400 and 600.
        fun at(span: Float) = arrayOf(cx - span / 2 to cy, cx + span / 2 to cy)
        touch(t, t, MotionEvent.ACTION_DOWN, at(spans[0])[0])
        // The second finger goes down as pointer index 1, shifted into the action's pointer-index
        // bits.
        touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *at(spans[0]))
        var time = t + 10
        // Each leg between consecutive spans is split into five moves 10 ms apart. From 200 to 600
        // the spans are 280, 360, 440, 520 and 600.
        for (i in 1 until spans.size) for (step in 1..5) {
            time += 10
            touch(t, time, MotionEvent.ACTION_MOVE, *at(spans[i - 1] + (spans[i] - spans[i - 1]) * step / 5))
        }
        // Pointer 1 lifts first, then the remaining finger ends the gesture with ACTION_UP.
        touch(t, time + 10, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *at(spans.last()))
        touch(t, time + 20, MotionEvent.ACTION_UP, at(spans.last())[0])
        player.idle()
    }

    private fun drag(dx: Float) {
        val t = SystemClock.uptimeMillis()
        val y = video.height / 2f
        val x = video.width / 2f
        touch(t, t, MotionEvent.ACTION_DOWN, x to y)
        // The drag is five equal moves: with dx 100 the finger passes x+20, x+40, x+60, x+80 and
        // x+100.
        for (step in 1..5) touch(t, t + step * 10L, MotionEvent.ACTION_MOVE, x + dx * step / 5 to y)
        touch(t, t + 60, MotionEvent.ACTION_UP, x + dx to y)
        player.idle()
    }

    /**
     * Throws if the property is unset. The tests treat 0.0 as original size and no pan.
     */
    private fun zoom() = MPVLib.getPropertyDouble("video-zoom")!!
    private fun panX() = MPVLib.getPropertyDouble("video-pan-x")!!

    @Test
    fun doubleTapsRunTheirZonesSettingAndLeaveTheControls() {
        // The clock moves 5 s before the taps. The final assert expects the controls to be gone
        // after them.
        player.idleFor(5000)
        prefs.edit().putString("gesture_tap_left", "custom").putString("gesture_tap_right", "custom").commit()
        // Cleared so that the centre double tap, whose zone is not set to custom, is shown to send
        // nothing.
        MPVLib.lastCommand = null
        tap(video.width / 2f, count = 2)
        assertNull(MPVLib.lastCommand)
        tap(video.width / 6f, count = 2)
        assertEquals(listOf("keypress", "0x10001"), MPVLib.lastCommand?.toList())
        tap(video.width * 5 / 6f, count = 2)
        assertEquals(listOf("keypress", "0x10003"), MPVLib.lastCommand?.toList())
        assertEquals(View.GONE, binding.controls.visibility)
    }

    @Test
    fun longPressPlaysAtTheCustomSpeedWhileHeld() {
        prefs.edit().putString("gesture_long_press_left", "apply_custom_speed").putFloat("custom_speed_value", 2.5f).commit()
        // A speed other than 1.0 shows that releasing restores the earlier speed rather than
        // normal speed.
        MPVLib.setPropertyDouble("speed", 1.25)
        val y = video.height / 2f
        for (x in listOf(video.width / 4f, video.width * 3 / 4f)) {
            val t = SystemClock.uptimeMillis()
            touch(t, t, MotionEvent.ACTION_DOWN, x to y)
            // The finger is held 700 ms before the speed is read, so the long press has taken
            // effect while the finger is still down.
            player.idleFor(700)
            val held = MPVLib.getPropertyDouble("speed")
            touch(t, t + 700, MotionEvent.ACTION_UP, x to y)
            if (x < video.width / 2f) {
                assertEquals(2.5, held!!, 1e-6)
                assertEquals("2.5x", binding.gestureTextView.text.toString())
            } else {
                assertEquals("the right half is set to none", 1.25, held!!, 1e-6)
            }
            // After release, both halves end at the speed set before the press.
            assertEquals(1.25, MPVLib.getPropertyDouble("speed")!!, 1e-6)
        }
    }

    @Test
    fun pinchZoomsDragPansAndTheStateOutlivesTheScreen() {
        pinch(200f, 600f)
        val zoomed = zoom()
        assertTrue("zoomed to $zoomed", zoomed > 0.5)
        // Zoom is a base-2 exponent, so the label shows 2^zoom × 100 rounded: zoom 1.0 shows 200.
        val percent = Math.round(Math.pow(2.0, zoomed) * 100).toInt()
        assertEquals(player.app.getString(R.string.ui_zoom, percent), binding.gestureTextView.text.toString())
        drag(100f)
        val panned = panX()
        assertTrue("panned to $panned", panned > 0)
        // The service keeps the pan as a float equal to the player property.
        assertEquals(panned.toFloat(), player.service.videoPanX, 1e-6f)

        // Going to the background and resuming replaces the screen. The zoom must survive this,
        // and a later drag must still pan from the kept state.
        binding.backgroundBtn.performClick()
        player.resumeFromNotification()
        assertEquals(zoomed, zoom(), 1e-6)
        drag(-100f)
        assertTrue("panned back to ${panX()}", panX() < panned)
    }

    @Test
    fun aPinchEndingNearOriginalSizeSnapsBack() {
        // The pinch ends at 310, near its 300 start, and the test expects the zoom to return
        // exactly to zero in both the player and the service.
        pinch(300f, 600f, 310f)
        assertEquals(0.0, zoom(), 0.0)
        assertEquals(0f, player.service.videoZoom)
        // With zoom back at zero, a drag does not pan.
        drag(100f)
        assertEquals(0.0, panX(), 0.0)
    }

    @Test
    fun resetButtonAndANewFileRestoreTheOriginalSize() {
        pinch(200f, 600f)
        drag(100f)
        binding.leftLockZoomBtn.performClick()
        assertEquals(0.0, zoom(), 0.0)
        assertEquals(0.0, panX(), 0.0)
        drag(100f)
        assertEquals(0.0, panX(), 0.0)

        pinch(200f, 600f)
        // Starting the next file resets the zoom in both the player and the service.
        binding.nextBtn.performClick()
        player.waitFor("b to play") { player.isPlaying(list[1]) }
        assertEquals(0.0, zoom(), 0.0)
        assertEquals(0f, player.service.videoZoom)
    }

    @Test
    fun whileLockedATouchOnlyShowsTheUnlockButton() {
        prefs.edit().putString("gesture_tap_center", "custom").commit()
        // Locks the controls, then moves the clock so the unlock button has hidden before the
        // touches.
        binding.topLockBtn.performClick()
        player.idleFor(5000)
        assertEquals(View.GONE, binding.unlockBtn.visibility)
        MPVLib.lastCommand = null
        // While locked, neither a double tap on a custom centre zone nor a pinch may act. A touch
        // only brings back the unlock button.
        tap(video.width / 2f, count = 2)
        pinch(200f, 600f)
        assertEquals(View.VISIBLE, binding.unlockBtn.visibility)
        assertEquals(View.GONE, binding.controls.visibility)
        assertNull(MPVLib.lastCommand)
        assertEquals(0.0, zoom(), 0.0)
    }
}

/*
 * Robolectric tests of the player screen in a 720x360dp landscape configuration, each opening a
 * playlist through PlayerTestSupport and then acting only through the bound views, back
 * navigation, the notification or mpv properties. Every test gets a fresh support object, and
 * tearDown's close() finishes its screens and destroys the service, so no playback state carries
 * between tests. Results that mpv reports from its own thread are awaited with player.waitFor,
 * while idleFor advances the main looper's clock for fades and tap timeouts. Playback positions
 * are pushed through MPVManager.timePos and read back from the seek bar and time labels.
 */
package `is`.xyz.mpv

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.preference.PreferenceManager
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.utils.WatchLaterUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The player screen, driven through its views. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w720dp-h360dp-land")
class PlayerScreenTest {
    private val player = PlayerTestSupport()
    /**
     * Three items of media's default 100 s each, so the duration label reads 01:40 and the next
     * and previous tests have a middle item and two ends.
     */
    private val list = listOf(player.media("a.mp4"), player.media("b.mp4"), player.media("c.mp4"))

    @After
    fun tearDown() = player.close()

    /**
     * A getter rather than a stored value, because launch may build a new screen, as resuming from
     * the notification does, and activity always returns the newest one.
     */
    private val binding get() = player.activity.binding

    /**
     * Compares the resource id the button's drawable was created from, as Robolectric's shadow
     * records it, so no two drawables ever have to be compared.
     */
    private fun icon(id: Int) = shadowOf(binding.playBtn.icon).createdFromResId == id

    private fun idleFor(ms: Long) = player.idleFor(ms)

    private fun tapVideo() {
        val v = binding.videoContainer
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // The event time is t + 50 * action: ACTION_DOWN is 0 and ACTION_UP is 1, so DOWN
            // lands at t and UP 50 ms later, a short tap in the middle of the video container.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * action, action, v.width / 2f, v.height / 2f, 0))
        // Lets 400 ms pass so the tap timeout and any fade it starts run out before the caller
        // checks the controls.
        idleFor(400)
    }

    @Test
    fun opensTheListAtTheChosenItemAndShowsItsName() {
        player.open(list, 1)
        // Index 1 picks b.mp4, and the service holds the same index as its current one.
        assertEquals("b.mp4", binding.fileNameTextView.text.toString())
        assertEquals(1, player.service.currentPlayIndex)
    }

    @Test
    fun aOneItemUrlListPlaysTheSameWay() {
        // The item carries only a URL, and the test checks that mpv's path is exactly that URL.
        val url = "http://127.0.0.1:9/live/stream.mp4"
        player.open(listOf(FileInfo("", -1L, url)))
        assertEquals(url, MPVLib.getPropertyString("path"))
    }

    @Test
    fun playButtonTogglesPauseAndItsIconFollows() {
        player.open(list)
        // Playback starts unpaused, so the first icon is pause; each click flips mpv's pause
        // property, and the icon is awaited because it follows mpv's report.
        player.waitFor("pause icon") { icon(R.drawable.ic_pause_black_24dp) }
        binding.playBtn.performClick()
        player.waitFor("play icon") { icon(R.drawable.ic_play_arrow_black_24dp) }
        assertEquals(true, MPVLib.getPropertyBoolean("pause"))
        binding.playBtn.performClick()
        player.waitFor("pause icon again") { icon(R.drawable.ic_pause_black_24dp) }
        assertEquals(false, MPVLib.getPropertyBoolean("pause"))
    }

    @Test
    fun seekBarAndTimesFollowPlaybackAndDraggingSeeks() {
        player.open(list)
        // 01:40 is the 100 s default length in mm:ss.
        player.waitFor("duration") { binding.playbackDurationTxt.text.toString() == "01:40" }
        // Pushing a position into MPVManager makes both the label and the seek bar follow; 30 s
        // shows as 00:30.
        MPVManager.timePos = 30.0
        player.waitFor("position") { binding.playbackPositionTxt.text.toString() == "00:30" }
        assertEquals(30f, binding.playbackSeekbar.value)

        val bar = binding.playbackSeekbar
        val y = bar.height / 2f
        val t = SystemClock.uptimeMillis()
        // A drag from the middle of the bar to three quarters of its width: on a 100 s bar the
        // thumb moves from about 50 to about 75, so the seek lands above 50.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.width / 2f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.width * 0.75f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.width * 0.75f, y, 0))
        // Read right after the touch events with no idling, so the seek has to happen on the UP
        // event itself.
        val seeked = MPVManager.timePos!!
        assertTrue("seeked to $seeked", seeked > 50)
        // The seek target and the bar's value must agree within 0.01 s.
        assertEquals(bar.value.toDouble(), seeked, 0.01)
        // Formats the seek target the way the label does, e.g. 75.3 s gives 75 / 60 = 1 and 75 %
        // 60 = 15, shown as 01:15.
        player.waitFor("position after the drag") { binding.playbackPositionTxt.text.toString() == "%02d:%02d".format(seeked.toInt() / 60, seeked.toInt() % 60) }
    }

    @Test
    fun nextAndPreviousPlayNeighboursAndStopAtTheEnds() {
        player.open(list)
        // At the first item previous is off and next is on; the states are awaited because they
        // follow playback.
        player.waitFor("buttons") { !binding.prevBtn.isEnabled && binding.nextBtn.isEnabled }
        binding.nextBtn.performClick()
        player.waitFor("b to play") { player.isPlaying(list[1]) && binding.prevBtn.isEnabled }
        binding.nextBtn.performClick()
        // At the last item next turns off.
        player.waitFor("c to play") { player.isPlaying(list[2]) && !binding.nextBtn.isEnabled }
        assertEquals("c.mp4", binding.fileNameTextView.text.toString())
        binding.prevBtn.performClick()
        player.waitFor("b again") { player.isPlaying(list[1]) && binding.nextBtn.isEnabled }
    }

    @Test
    fun playlistPanelListsItemsMarksTheCurrentAndPlaysATappedOne() {
        player.open(list, 1)
        binding.playlistBtn.performClick()
        // The drawer slides open only as frames are drawn, so frames() runs half a second of them
        // before isDrawerOpen is checked.
        player.frames()
        assertTrue(binding.drawerLayout.isDrawerOpen(GravityCompat.END))
        val rows = binding.playlistRecyclerView
        // Each row's non-empty texts must be just its file name, in list order.
        assertEquals(listOf(listOf("a.mp4"), listOf("b.mp4"), listOf("c.mp4")), rows.rows().map { it.filter(String::isNotEmpty) })
        // Indices of the rows whose check mark is visible; only the current item, index 1, may be
        // marked.
        val marked = (0 until rows.childCount).filter { rows.getChildAt(it).findViewById<View>(R.id.iv_check).visibility == View.VISIBLE }
        assertEquals(listOf(1), marked)
        rows.getChildAt(2).performClick()
        player.waitFor("c to play") { player.isPlaying(list[2]) }
    }

    @Test
    fun loadingViewShowsWhileAFileLoadsAndWhileBuffering() {
        player.open(list)
        binding.nextBtn.performClick()
        // Checked before any idling: the loading view has to appear within the click itself.
        assertEquals(View.VISIBLE, binding.loadingView.visibility)
        player.waitFor("b to play") { player.isPlaying(list[1]) }
        assertEquals(View.GONE, binding.loadingView.visibility)
        // mpv's paused-for-cache flag set to true and then false must show and then hide the
        // loading view.
        MPVLib.setPropertyBoolean("paused-for-cache", true)
        player.waitFor("buffering") { binding.loadingView.visibility == View.VISIBLE }
        MPVLib.setPropertyBoolean("paused-for-cache", false)
        player.waitFor("buffered") { binding.loadingView.visibility == View.GONE }
    }

    @Test
    fun controlsFadeAfterADelayAndATapTogglesThem() {
        player.open(list)
        assertEquals(View.VISIBLE, binding.controls.visibility)
        // Five seconds of idle time must hide both the bottom controls and the top bar.
        idleFor(5000)
        assertEquals(View.GONE, binding.controls.visibility)
        assertEquals(View.GONE, binding.topContainer.visibility)
        tapVideo()
        assertEquals(View.VISIBLE, binding.controls.visibility)
        // The alpha check makes sure the tap shows the controls fully and not part way through a
        // fade.
        assertEquals(1f, binding.controls.alpha)
        tapVideo()
        assertEquals(View.GONE, binding.controls.visibility)
    }

    @Test
    fun lockLeavesOnlyTheUnlockButtonWhichFadesAndUnlockRestores() {
        player.open(list)
        // Locking hides the controls and leaves only the unlock button, which fades after the same
        // wait and comes back on a tap.
        binding.topLockBtn.performClick()
        assertEquals(View.GONE, binding.controls.visibility)
        assertEquals(View.VISIBLE, binding.unlockBtn.visibility)
        idleFor(5000)
        assertEquals(View.GONE, binding.unlockBtn.visibility)
        tapVideo()
        assertEquals(View.VISIBLE, binding.unlockBtn.visibility)
        binding.unlockBtn.performClick()
        assertEquals(View.VISIBLE, binding.controls.visibility)
        assertEquals(View.GONE, binding.unlockBtn.visibility)
    }

    @Test
    fun backStopsPlaybackAndKeepsThePositionInHistory() {
        player.open(list, 1)
        MPVManager.timePos = 42.0
        // Back goes through the dispatcher so the app's registered callback runs, as a system back
        // press would.
        player.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(player.activity.isFinishing)
        // The service must have asked to stop itself; destroying it then leaves mpv with no path.
        assertTrue("service asked to stop", player.destroyServiceIfStopped())
        assertEquals(null, MPVLib.getPropertyString("path"))
        // single() demands exactly one history entry; its position must be the 42 s set above,
        // within half a second.
        val entry = WatchLaterUtils.getHistory(player.app).single()
        assertEquals(list[1].originUrl, entry.filePath)
        assertEquals(42.0, entry.position.toDouble(), 0.5)
    }

    @Test
    fun backgroundButtonLeavesWhilePlaybackGoesOn() {
        player.open(list)
        binding.backgroundBtn.performClick()
        assertTrue(player.activity.isFinishing)
        // The finished screen is destroyed and a second passes; no stop request may follow, and
        // the first item must still play.
        player.destroyFinished()
        player.idleFor(1000)
        assertFalse(player.destroyServiceIfStopped())
        assertTrue(player.isPlaying(list[0]))
    }

    @Test
    fun resumeFromTheNotificationAttachesWithoutReloading() {
        // Opened at the last item, so the resumed screen has to rebuild the button state: previous
        // on, next off.
        player.open(list, 2)
        binding.backgroundBtn.performClick()
        var starts = 0
        val counter = object : MPVLib.EventObserver {
            override fun eventProperty(property: String) {}
            override fun eventProperty(property: String, value: Long) {}
            override fun eventProperty(property: String, value: Boolean) {}
            override fun eventProperty(property: String, value: String) {}
            override fun eventProperty(property: String, value: Double) {}
            // Counts START_FILE events; a reload on resume would show up as at least one.
            override fun event(eventId: Int) { if (eventId == MPVLib.MpvEvent.MPV_EVENT_START_FILE) starts++ }
        }
        MPVLib.addObserver(counter)
        player.resumeFromNotification()
        player.waitFor("name") { binding.fileNameTextView.text.toString() == "c.mp4" }
        // Gives mpv's thread time to post any late events, then drains the main looper before the
        // observer is removed.
        Thread.sleep(200)
        player.idle()
        MPVLib.removeObserver(counter)
        assertEquals(0, starts)
        assertTrue(player.isPlaying(list[2]))
        assertNotEquals("video back on", "no", MPVLib.getPropertyString("vid"))
        assertTrue(binding.prevBtn.isEnabled)
        assertFalse(binding.nextBtn.isEnabled)
    }

    @Test
    fun resumeWithNothingPlayingClosesTheScreen() {
        // A resume intent with no playback behind it: the screen must finish on its own.
        player.launch(Intent(player.app, MPVActivity::class.java).putExtra("resume", true))
        assertTrue(player.activity.isFinishing)
    }

    @Test
    fun theEndOfTheLastFileClosesTheScreen() {
        player.open(list, 2)
        // 100 s is the end of the default-length item, and at the last item the end of the list.
        MPVManager.timePos = 100.0
        player.waitFor("the screen to close") { player.activity.isFinishing }
    }

    @Test
    fun aFileThatCannotBeOpenedClosesTheScreenWithAMessage() {
        // start rather than open, since this item never reaches the playing state that open waits
        // for.
        player.start(listOf(FileInfo("gone.mp4", 1L, "content://nowhere/gone.mp4")))
        player.waitFor("the screen to close") { player.activity.isFinishing }
        assertEquals(player.app.getString(R.string.error_no_file), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun audioFileShowsCoverTitleAndArtistWithVideoOff() {
        // A 300 x 200 picture chosen in the settings as the default cover (the presets are square).
        val cover = java.io.File(player.app.filesDir, "cover.png")
        // A 300x200 RGB picture written with the JVM's ImageIO into the app's files folder.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", cover)
        // commit() writes synchronously, so the setting is in place before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(player.app).edit().putString("audio_default_cover", cover.path).commit()
        // The .mp3 extension is what marks the item as audio; its tags feed the artist line.
        val song = player.media("song.mp3", audio = true, artist = "The Band", album = "First")
        // Without native graphics any bytes decode as a picture: a song without its own cover
        // is one whose bytes the cover loader can't read.
        java.io.File(song.originUrl).delete()
        player.open(listOf(song))
        // The cover loads asynchronously; wait until the image view holds a bitmap.
        player.waitFor("cover") { (binding.audioCoverView.drawable as? BitmapDrawable)?.bitmap != null }
        val shown = (binding.audioCoverView.drawable as BitmapDrawable).bitmap
        // width * 2 == height * 3 holds for 300x200 at any scale, e.g. 450x300 gives 900 == 900,
        // while a square preset would fail it.
        assertEquals("the chosen picture's 3:2 shape", shown.width * 2, shown.height * 3)
        assertEquals(View.VISIBLE, binding.audioTrackInfo.visibility)
        assertEquals("song.mp3", binding.audioTitleTextView.text.toString())
        // Artist and album are joined with " / ".
        player.waitFor("artist") { binding.audioArtistTextView.text.toString() == "The Band / First" }
        // Audio plays with the video track off.
        assertEquals("no", MPVLib.getPropertyString("vid"))
    }
}

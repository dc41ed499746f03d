/*
 * Drives BackgroundPlaybackService and MPVManager directly through ServiceRig, as the app does
 * once bound. It covers playing list items, applying stored settings, saving positions and
 * thumbnails to the history, loop and A-B modes, the notification's buttons, audio focus, and
 * content URIs opened through a test ContentProvider. Each test starts the rig, plays, and waits
 * with rig.waitPlaying or waitUntil, since loading and property changes land on the main looper.
 * Seeks and direct writes to MPVManager.timePos move the player's time; tearDown destroys the rig
 * after each test.
 */
package `is`.xyz.mpv

import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.preference.PreferenceManager
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.utils.CommonUtils
import `is`.xyz.mpv.utils.WatchLaterUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The playback service and MPVManager on the MPVLib stand-in, driven as the app binds the service. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionShadow::class, ControllerShadow::class])
class PlaybackServiceTest {
    private val rig = ServiceRig()
    private val app = rig.app
    private val service = rig.service

    @After
    fun tearDown() = rig.destroy()

    /**
     * Keys the history by file name; a name saved twice keeps only the last entry read.
     */
    private fun history() = WatchLaterUtils.getHistory(app).associateBy { it.fileName }

    @Test
    fun playsItemNOfTheListAndFollowsThePlayer() {
        rig.start()
        // The one-line LRC file is passed with b.mp3 and comes back as its only subtitle track, #1
        // b.lrc.
        val lyrics = File(app.cacheDir, "b.lrc").apply { writeText("[00:01.00]hi") }
        val list = listOf(testMedia("a.mp4", 600), testMedia("b.mp3", 300, lyrics.path))
        // A saved 42 s of 300 makes b.mp3 resume there, seen below as timePosLiveData 42.
        WatchLaterUtils.savePosition(app, CommonUtils.urlToHash(list[1].originUrl), list[1], 42.0, 300.0)
        // Stored as a string and a float, these reach the player as sub-font-size 40 and contrast
        // 10.0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sub_font_size", "40").putFloat("video_param_contrast", 10f).commit()
        service.play(list, 1)
        rig.waitPlaying(list[1])
        assertEquals("b.mp3", service.fileNameLiveData.value)
        assertEquals(true, service.isAudioLiveData.value)
        // For an audio file the video track is off: vid is no.
        assertEquals("no", MPVLib.getPropertyString("vid"))
        assertEquals(300.0, service.durationFullLiveData.value!!, 0.0)
        assertEquals(42L, service.timePosLiveData.value)
        assertEquals(true, service.trackListLiveData.value)
        service.loadTracks(app)
        waitUntil("tracks") { service.tracksLiveData.value != null }
        assertEquals(listOf("#1 b.lrc"), service.tracksLiveData.value!!["sub"]!!.map { it.name })
        assertEquals(1, MPVManager.sid)
        // The stored settings that only the player reads are applied with each file.
        assertEquals(listOf("40", 10.0), listOf(MPVLib.getPropertyString("sub-font-size"), MPVLib.getPropertyDouble("contrast")))

        // The same list and item again only takes the new list: the file is not reloaded.
        rig.seek(100.0)
        // The same item at the same index: the list grows to three, but nothing loads and time
        // stays at 100.
        service.play(list + testMedia("c.mp4", 10), 1)
        assertEquals(false, service.isLoadingLiveData.value)
        assertEquals(3, service.currentPlayList.size)
        assertEquals(100.0, MPVManager.timePos!!, 0.0)
    }

    @Test
    fun leavingAFileSavesItsPositionAndPlayingItAgainResumes() {
        rig.start()
        val list = listOf(testMedia("a.mp4", 600), testMedia("b.mp4", 300))
        service.play(list, 0)
        rig.waitPlaying(list[0])
        rig.seek(120.0)
        service.playListNext()
        rig.waitPlaying(list[1])
        val a = history()["a.mp4"]!!
        // Position and duration come back as Float, 120 of 600, with the item's own path and size.
        assertEquals(listOf(list[0].originUrl, 120f, 600f, list[0].fileSize), listOf(a.filePath, a.position, a.duration, a.fileSize))
        // The timestamp is the save time, within a minute of now.
        assertTrue(System.currentTimeMillis() - a.timestamp < 60_000)

        service.playListPrev()
        rig.waitPlaying(list[0])
        // Going back resumes a.mp4 at the 120 s just saved.
        assertEquals(120L, service.timePosLiveData.value)
        // Left within 5 s of its end, the file counts as watched and leaves the history.
        rig.seek(597.0)
        // 597 is 3 s before the 600 s end, inside the 5 s window.
        service.playListNext()
        rig.waitPlaying(list[1])
        assertNull(history()["a.mp4"])

        // Stopping the service (the settings screen does) leaves the last file too.
        rig.seek(30.0)
        // Destroying the rig saves the current file, b.mp4 at 30 s.
        rig.destroy()
        assertEquals(30f, history()["b.mp4"]!!.position)
    }

    @Test
    fun savingAPositionWritesAThumbnailAndPostsAnEvent() {
        rig.start()
        val item = testMedia("a.mp4", 600)
        // The frame is registered at 120 000 000 µs, which is 120 s, the position that is then
        // saved.
        val frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888)
        ShadowMediaMetadataRetriever.addFrame(app, Uri.fromFile(File(item.originUrl)), 120_000_000L, frame)
        val events = mutableListOf<ThumbnailEvent>()
        // It is unregistered in finally so later tests do not collect events.
        val subscriber = object { @Subscribe fun on(e: ThumbnailEvent) { events += e } }
        EventBus.getDefault().register(subscriber)
        try {
            service.play(listOf(item), 0)
            rig.waitPlaying(item)
            rig.seek(120.0)
            service.savePosition()
            waitUntil("thumbnail event") { events.isNotEmpty() }
            assertEquals(ThumbnailEvent(item.originUrl), events[0])
            // The PNG is named by the URL hash under filesDir/thumbnails, the same path
            // HistoryActivityTest writes.
            assertTrue(File(app.filesDir, "thumbnails/${CommonUtils.urlToHash(item.originUrl)}.png").length() > 0)
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    @Test
    fun theEndOfAFileLoopsAdvancesOrFinishes() {
        rig.start()
        val list = listOf(testMedia("a.mp4", 600), testMedia("b.mp4", 300))
        service.play(list, 0)
        rig.waitPlaying(list[0])
        service.cycleLoopOne(false)
        // The first cycleLoopOne turns single-file loop on, and the second one below turns it off.
        waitUntil("loop one") { service.loopOneLiveData.value == true }
        // Reaching the 600 s end with loop on restarts at 0, unpaused, on the same index.
        MPVManager.timePos = 600.0
        waitUntil("restart") { MPVManager.timePos == 0.0 && MPVManager.paused == false }
        assertEquals(0, service.currentPlayIndex)

        service.cycleLoopOne(false)
        waitUntil("loop off") { service.loopOneLiveData.value == false }
        // With loop off, the end of a.mp4 moves to b.mp4.
        MPVManager.timePos = 600.0
        rig.waitPlaying(list[1])

        MPVManager.timePos = 300.0
        waitUntil("end") { service.isEndLiveData.value == true }
        // The end of the last item sets isEnd and stops the service.
        assertEquals(BackgroundPlaybackService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun abLoopCyclesThroughAAndBAndClears() {
        rig.start()
        val item = testMedia("a.mp4", 600)
        service.play(listOf(item), 0)
        rig.waitPlaying(item)
        val seen = mutableListOf<Any?>()
        for (at in listOf(10.0, 20.0, 30.0)) {
            rig.seek(at)
            service.cycleABRepeat(false)
            // A condition that is already true idles the looper once, so posted updates land
            // before reading.
            waitUntil("ab step") { true }
            seen.addAll(listOf(service.loopABLiveData.value, MPVLib.getPropertyDouble("ab-loop-a"), MPVLib.getPropertyDouble("ab-loop-b")))
        }
        // Read in triples of state, A and B: 10 s sets A with state 1, 20 s sets B with state 2,
        // and 30 s clears both with state 0.
        assertEquals(listOf(1, 10.0, null, 2, 10.0, 20.0, 0, null, null), seen)
    }

    private fun notification(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1990)

    private fun title() = notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    /** Each new position refreshes the notification, as time moving does. */
    private fun waitTitle(name: String) {
        rig.seek(1.0)
        waitUntil("title $name") { title() == name }
    }

    private fun actions() = notification().actions.orEmpty().map { it.title.toString() }

    /** Presses a notification button: its media button reaches the service as Android delivers it. */
    private fun press(title: String) {
        // Sends the action's PendingIntent, then delivers the start command it causes.
        notification().actions.first { it.title == title }.actionIntent.send()
        rig.deliverStart()
    }

    @Test
    fun notificationButtonsSkipWithinTheList() {
        rig.start()
        val list = listOf(testMedia("a.mp4", 600), testMedia("b.mp4", 300), testMedia("c.mp4", 200))
        service.play(list, 0)
        rig.waitPlaying(list[0])
        waitTitle("a.mp4")
        // First of three: no Previous.
        assertEquals(listOf("Pause", "Next"), actions())
        press("Next")
        rig.waitPlaying(list[1])
        waitUntil("actions") { actions() == listOf("Previous", "Pause", "Next") }
        press("Next")
        rig.waitPlaying(list[2])
        // Last of three: no Next, and a further next is ignored, leaving index 2.
        waitUntil("last") { actions() == listOf("Previous", "Pause") }
        service.playListNext()
        assertEquals(2, service.currentPlayIndex)
        press("Previous")
        rig.waitPlaying(list[1])
        waitTitle("b.mp4")
    }

    private fun focus(change: Int) {
        // Calls the listener of the latest focus request directly with the change.
        shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener.onAudioFocusChange(change)
        waitUntil("focus") { true }
    }

    private fun playWithFocus(ignoreFocus: Boolean) {
        // ignore_audio_focus is stored before the rig starts the service and plays.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ignore_audio_focus", ignoreFocus).commit()
        rig.start()
        val item = testMedia("a.mp4", 600)
        service.play(listOf(item), 0)
        rig.waitPlaying(item)
        // The player screen reports each pause change to the service.
        service.onAudioChange(false)
    }

    @Test
    fun audioFocusLossesPauseAndGainsResumeWhatPlayed() {
        playWithFocus(false)
        // A transient loss that may duck halves the volume to 50, and a gain restores 100.
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertEquals(50.0, MPVLib.getPropertyDouble("volume")!!, 0.0)
        focus(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(100.0, MPVLib.getPropertyDouble("volume")!!, 0.0)
        // A transient loss pauses and the gain resumes, since it was playing before the loss.
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(true, MPVManager.paused)
        focus(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(false, MPVManager.paused)
        // A pause the user made before the loss stays after the gain.
        MPVManager.paused = true
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        focus(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(true, MPVManager.paused)
        MPVManager.paused = false
        // A permanent loss pauses, and a later gain does not resume.
        focus(AudioManager.AUDIOFOCUS_LOSS)
        focus(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(true, MPVManager.paused)
        // Unplugging headphones pauses.
        MPVManager.paused = false
        // Reports playing again so the noisy broadcast has something to pause.
        service.onAudioChange(false)
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitUntil("noisy pause") { MPVManager.paused == true }
    }

    @Test
    fun ignoreAudioFocusKeepsPlaying() {
        playWithFocus(true)
        // With the preference on, neither a permanent loss nor the noisy broadcast pauses.
        focus(AudioManager.AUDIOFOCUS_LOSS)
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitUntil("broadcast") { true }
        assertEquals(false, MPVManager.paused)
    }

    /** Serves the cache folder's files at content://test/<name>. */
    class Files : ContentProvider() {
        override fun onCreate() = true
        /**
         * Opens the file named by the URI's last segment in the cache folder, read only; the other
         * members do nothing and return null or 0.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "video/mp4"
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun contentItemsOpenThroughTheResolverAndMissingOnesEnd() {
        rig.start()
        Robolectric.setupContentProvider(Files::class.java, "test")
        val file = testMedia("a.mp4", 600)
        // No provider serves the nobody authority, so the second item cannot be opened.
        service.play(listOf(FileInfo("a.mp4", file.fileSize, "content://test/a.mp4"), FileInfo("gone.mp4", 1, "content://nobody/gone.mp4")), 0)
        // The player's path is the file's own path, not the content URI.
        waitUntil("content played") { MPVLib.getPropertyString("path") == file.originUrl && MPVLib.getPropertyBoolean("pause") == false }
        assertEquals(600.0, MPVLib.getPropertyDouble("duration")!!, 0.0)

        service.playListNext()
        // The missing item ends playback with the error_no_file toast and stops the service.
        waitUntil("end") { service.isEndLiveData.value == true && ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_no_file) }
        assertEquals(BackgroundPlaybackService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}

/*
 * Checks playback that outlives the player screen, driven through the service that ServiceRig
 * holds: the foreground notification and its tap-back intent, the mini player on other screens,
 * media buttons and the command broadcast. Each test starts the rig, plays the two-item list and
 * waits for an item before acting. tearDown destroys the rig so no service or receiver carries
 * into the next test. The items last 600 and 300 seconds, which the seeks, the progress bar and
 * the end-of-list case rely on.
 */
package `is`.xyz.mpv

import android.app.NotificationManager
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `is`.xyz.mpv.utils.PlayUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Playback that goes on behind the app's screens, through MPVApp, the service and GlobalMiniPlayerManager. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionShadow::class, ControllerShadow::class], qualifiers = "w411dp-h891dp")
class BackgroundPlaybackTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own rig, app and service.
     */
    private val rig = ServiceRig()
    private val app = rig.app
    private val service = rig.service
    private val list = listOf(testMedia("a.mp4", 600), testMedia("b.mp4", 300))

    @After
    fun tearDown() = rig.destroy()

    /** Starts the player screen with [intent] and reports its video surface, as Android does. */
    private fun player(intent: Intent): ActivityController<MPVActivity> {
        val screen = Robolectric.buildActivity(MPVActivity::class.java, intent).setup()
        val holder = shadowOf(screen.get().binding.player).fakeSurfaceHolder
        // The fake holder does not call its callbacks itself, so surfaceCreated is sent by hand
        // over a copy of the callback list.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        return screen
    }

    private fun playInBackground() {
        rig.start()
        service.play(list, 0)
        rig.waitPlaying(list[0])
    }

    @Test
    fun backgroundButtonLeavesThePlayerPlayingInTheNotification() {
        rig.start()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // PlayUtils.play only starts an intent; the test takes that intent back and builds the
        // player screen from it.
        PlayUtils.play(home, ArrayList(list), 0)
        val screen = player(shadowOf(home).nextStartedActivity)
        rig.deliverStart()
        rig.waitPlaying(list[0])
        // The 42 s position is checked again after the tap-back, to show the file was not
        // reloaded.
        rig.seek(42.0)

        screen.get().binding.backgroundBtn.performClick()
        assertTrue(screen.get().isFinishing)
        val holder = shadowOf(screen.get().binding.player).fakeSurfaceHolder
        // The surface goes and the lifecycle ends in Android's order, so playback must survive the
        // screen being torn down.
        holder.callbacks.toList().forEach { it.surfaceDestroyed(holder) }
        screen.pause().stop().destroy()
        // Comparing to false makes a null answer count as not playing.
        waitUntil("still playing") { MPVLib.getPropertyBoolean("pause") == false }
        assertTrue(BackgroundPlaybackService.isServiceRunning)
        assertEquals(1990, shadowOf(service).lastForegroundNotificationId)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The title is set asynchronously, so the test waits for the first item's name.
        waitUntil("notification") { manager.getNotification(1990).extras.getCharSequence("android.title").toString() == "a.mp4" }
        val notification = manager.getNotification(1990)
        // On the first of two items there is no Previous button.
        assertEquals(listOf("Pause", "Next"), notification.actions.map { it.title.toString() })
        assertNotNull(notification.getLargeIcon())

        // Tapping the notification brings the player screen back to the same playback.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MPVActivity::class.java.name, tap.component!!.className)
        // The resume extra makes the new screen join the running playback, so timePos stays 42 and
        // loading stays false.
        assertTrue(tap.getBooleanExtra("resume", false))
        val again = player(tap).get()
        waitUntil("name shown") { again.binding.fileNameTextView.text.toString() == "a.mp4" }
        assertEquals(42.0, MPVManager.timePos!!, 0.0)
        assertEquals(false, service.isLoadingLiveData.value)
    }

    @Test
    fun miniPlayerShowsOnOtherScreensAndGoesWhenPlaybackEnds() {
        playInBackground()
        rig.seek(75.0)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mini = home.findViewById<View>(R.id.global_mini_player)
        val title = mini.findViewById<TextView>(R.id.mini_player_title)
        val progress = mini.findViewById<ProgressBar>(R.id.mini_player_progress)
        val playPause = mini.findViewById<ImageButton>(R.id.mini_player_play_pause)
        // createdFromResId tells which icon resource the button shows, play or pause.
        fun icon() = shadowOf(playPause.drawable).createdFromResId
        val height = app.resources.getDimensionPixelSize(R.dimen.mini_player_height)
        waitUntil("mini player filled") { title.text.toString() == "a.mp4" && icon() == R.drawable.ic_pause_black_24dp }
        // Progress is in whole seconds: 75 of 600 after the seek to 75.0.
        assertEquals(listOf(75, 600), listOf(progress.progress, progress.max))
        waitUntil("cover") { mini.findViewById<ImageView>(R.id.mini_player_cover).drawable != null }
        waitUntil("padding") { home.binding.root.paddingBottom >= height }
        // The root is padded by at least the mini player height; the value is kept to check that
        // it later drops by exactly that height.
        val padded = home.binding.root.paddingBottom

        playPause.performClick()
        waitUntil("paused") { MPVManager.paused == true && icon() == R.drawable.ic_play_arrow_black_24dp }

        mini.performClick()
        val reopen = shadowOf(home).nextStartedActivity
        assertEquals(MPVActivity::class.java.name, reopen.component!!.className)
        assertTrue(reopen.getBooleanExtra("resume", false))

        // The last item plays to its end.
        service.playListNext()
        rig.waitPlaying(list[1])
        // Reaching b.mp4's 300 s duration ends the last item, and with nothing left the mini
        // player is removed.
        MPVManager.timePos = 300.0
        waitUntil("mini player gone") { home.findViewById<View>(R.id.global_mini_player) == null }
        assertEquals(padded - height, home.binding.root.paddingBottom)
        // A new file brings it back on the screen that stayed in front.
        service.play(list, 0)
        rig.waitPlaying(list[0])
        waitUntil("mini player back") { home.findViewById<View>(R.id.global_mini_player) != null }
    }

    @Test
    fun stoppingPlaybackFromTheSettingsCardTakesTheMiniPlayerAway() {
        playInBackground()
        rig.deliverStart() // as the player screen starts it
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("mini player") { home.findViewById<View>(R.id.global_mini_player) != null }
        // Position 6 is the settings card; with playback running it asks before opening.
        home.findViewById<RecyclerView>(R.id.featuresGrid).findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        confirmDialog()
        assertEquals(BackgroundPlaybackService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Robolectric only records the stop request, so the rig is destroyed by hand to end the
        // service.
        rig.destroy()
        waitUntil("mini player gone") { home.findViewById<View>(R.id.global_mini_player) == null }
        val next = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        // A screen created after playback has ended must not add the mini player.
        assertNull(next.findViewById<View>(R.id.global_mini_player))
    }

    private fun button(code: Int) {
        // A key-down media button broadcast limited to the app's package; the start command it
        // causes is then delivered to the service.
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, code)))
        rig.deliverStart()
    }

    @Test
    fun mediaButtonsPlayPauseSkipAndSeek() {
        playInBackground()
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        waitUntil("paused") { MPVManager.paused == true }
        button(KeyEvent.KEYCODE_MEDIA_PLAY)
        waitUntil("playing") { MPVManager.paused == false }
        button(KeyEvent.KEYCODE_MEDIA_NEXT)
        rig.waitPlaying(list[1])
        button(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        rig.waitPlaying(list[0])
        // The session seek is in milliseconds: 90 500 ms shows up as timePos 90.5.
        SessionShadow.seekTo(90_500)
        waitUntil("seeked") { MPVManager.timePos == 90.5 }
    }

    @Test
    fun commandBroadcastReachesThePlayerWhileTheServiceRuns() {
        playInBackground()
        // Only senders holding the app's signature permission reach the player.
        val registration = shadowOf(app).registeredReceivers.first { it.intentFilter.hasAction("is.xyz.mpv.MPV_COMMAND") }
        // The receiver requires that permission, so the plain broadcasts below reach it only after
        // the test grants it to the app.
        assertEquals("is.xyz.mpv.permission.MPV_COMMAND", registration.broadcastPermission)
        shadowOf(app).grantPermissions(registration.broadcastPermission)
        // The command extra is an mpv command line: seek 30 absolute moves to 30 s and set pause
        // yes pauses.
        fun send(command: String) = app.sendBroadcast(Intent("is.xyz.mpv.MPV_COMMAND").putExtra("command", command))
        send("seek 30 absolute")
        waitUntil("seeked") { MPVManager.timePos == 30.0 }
        send("set pause yes")
        waitUntil("paused") { MPVManager.paused == true }
        rig.destroy()
        // Destroying the rig must unregister the receiver.
        assertNull(shadowOf(app).registeredReceivers.firstOrNull { it.intentFilter.hasAction("is.xyz.mpv.MPV_COMMAND") })
    }
}

/*
 * Drives MPVActivity and BackgroundPlaybackService under Robolectric, keeping every screen it
 * launched in order and a single service controller that launch creates when none exists and that
 * destroyServiceIfStopped or close drops. Test media are small files in the cache folder whose
 * duration and tags are registered with the shadow media retriever under the file's path. open and
 * start call PlayUtils.play from a separate caller activity; launch then builds the screen from
 * the intent it started, delivers any pending service start and feeds the surface callbacks.
 * Finished screens are destroyed only by destroyFinished, which runs before each new launch and in
 * close.
 */
package `is`.xyz.mpv

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.os.Looper
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.utils.PlayUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration

/**
 * Starts the player screen the way the app does (PlayUtils.play, or the "resume" intent) and plays
 * Android's part around it: it creates BackgroundPlaybackService when the screen binds it, hands
 * out its binder, delivers its start command, and reports the video surface to the callbacks the
 * app registered on the holder. The app joins screen, service and mpv by itself. One per test;
 * call close() after it.
 */
class PlayerTestSupport {
    val app = RuntimeEnvironment.getApplication()
    /**
     * Null until the first launch and again after the service was destroyed for stopping itself;
     * service throws while it is null.
     */
    private var serviceController: ServiceController<BackgroundPlaybackService>? = null
    /**
     * Every screen launched, oldest first; close finishes all of them.
     */
    private val screens = mutableListOf<ActivityController<MPVActivity>>()

    val service: BackgroundPlaybackService get() = serviceController!!.get()

    /** The screen started last. */
    val activity: MPVActivity get() = screens.last().get()

    /**
     * A file that the platform's media retriever describes: a video (1280x720) or, with
     * [audio], a song with the given tags. Only the name's extension tells the app it is audio.
     */
    fun media(name: String, seconds: Int = 100, audio: Boolean = false, artist: String? = null, album: String? = null): FileInfo {
        // The file holds just its name, so its length is the name's byte count, e.g. 5 bytes for
        // a.mp4, the size the FileInfo records.
        val file = File(app.cacheDir, name).apply { writeText(name) }
        // Duration in milliseconds as a string, e.g. 100 s gives "100000".
        val meta = mutableMapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "${seconds * 1000}",
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes")
        if (!audio) {
            meta[MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO] = "yes"
            meta[MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH] = "1280"
            meta[MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT] = "720"
        }
        artist?.let { meta[MediaMetadataRetriever.METADATA_KEY_ARTIST] = it }
        album?.let { meta[MediaMetadataRetriever.METADATA_KEY_ALBUM] = it }
        // Entries are keyed by the file path, which is also the item's URL, so a retriever opened
        // on that URL finds them.
        for ((key, value) in meta) ShadowMediaMetadataRetriever.addMetadata(file.path, key, value)
        return FileInfo(name, file.length(), file.path)
    }

    /** Opens the list at [index] as the app's browsers do, and waits until that item plays. */
    fun open(list: List<FileInfo>, index: Int = 0): MPVActivity {
        start(list, index)
        // Waits for the chosen item, not the first, to be loaded, unpaused and shown.
        waitFor("${list[index].fileName} to play") { isPlaying(list[index]) }
        return activity
    }

    /** Opens the list at [index] as the app's browsers do, without waiting. */
    fun start(list: List<FileInfo>, index: Int = 0): MPVActivity {
        // The app's browsers call it from their own screen.
        val caller = Robolectric.buildActivity(Activity::class.java).create().get()
        // play receives a copy of the list as an ArrayList; the intent it starts is then taken
        // from the caller's shadow.
        PlayUtils.play(caller, ArrayList(list), index)
        // If play started nothing, the test fails right here instead of at a later wait.
        return launch(shadowOf(caller).nextStartedActivity ?: throw AssertionError("PlayUtils started nothing"))
    }

    /** True once mpv has the item loaded, unpaused, and the screen shows it idle. */
    fun isPlaying(item: FileInfo) = MPVLib.getPropertyString("path") == item.originUrl &&
        MPVLib.getPropertyBoolean("pause") == false && activity.binding.loadingView.visibility != android.view.View.VISIBLE

    /** Taps the playback notification, which brings the screen back with "resume". */
    fun resumeFromNotification(): MPVActivity {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Looks up the notification with id 1990 and replays the intent saved in its content
        // PendingIntent.
        val notification = shadowOf(nm).getNotification(1990) ?: throw AssertionError("no playback notification")
        return launch(shadowOf(notification.contentIntent).savedIntent)
    }

    /** Starts the screen with [intent], delivering the service binding and the surface. */
    fun launch(intent: Intent): MPVActivity {
        // The service is created only when no controller exists, so later screens reuse the same
        // service.
        if (serviceController == null) {
            val controller = Robolectric.buildService(BackgroundPlaybackService::class.java)
            serviceController = controller
            // Its own onCreate binds it too (the mini player), so the binder is handed out first.
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, BackgroundPlaybackService::class.java), service.LocalBinder())
            controller.create()
        }
        // Screens finished earlier are destroyed before the new one is built, so at most the new
        // screen and live ones remain.
        destroyFinished()
        // setup() takes the screen through create, start, resume and becoming visible.
        val screen = Robolectric.buildActivity(MPVActivity::class.java, intent).setup()
        screens += screen
        // A recorded start request for the service is delivered as a start command with flags 0
        // and start id 1; without one, nothing is delivered.
        shadowOf(app).nextStartedService?.let { serviceController!!.withIntent(it).startCommand(0, 1) }
        val player = screen.get().binding.player
        val holder = shadowOf(player).fakeSurfaceHolder
        // Iterates a copy, so a callback that adds or removes callbacks while running doesn't
        // disturb the loop.
        for (callback in holder.callbacks.toList()) {
            callback.surfaceCreated(holder)
            callback.surfaceChanged(holder, 0, player.width, player.height)
        }
        // Drains the main looper so work posted by the surface callbacks runs before the screen is
        // returned.
        idle()
        return screen.get()
    }

    /** Runs the main looper until [cond] holds: mpv reports on its own thread. */
    fun waitFor(what: String, cond: () -> Boolean) = waitUntil(what, cond)

    /**
     * Runs the tasks now due on the main looper without advancing its clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets [ms] of time pass on the main looper (fades, tap timeouts). */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Lets [ms] pass while drawing the screen's frames, as Android does: the drawer slides in
     * only as frames are drawn, and Robolectric draws none by itself.
     */
    fun frames(ms: Long = 500) {
        val root = activity.window.decorView
        // An off-screen bitmap the size of the root view; each draw into it renders one frame.
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // One draw per 16 ms step, e.g. the default 500 ms gives 31 frames (500 / 16 rounded
        // down).
        repeat((ms / 16).toInt()) { idleFor(16); root.draw(canvas) }
    }

    /** Plays Android's part for a service that stopped itself. */
    fun destroyServiceIfStopped(): Boolean {
        // Takes the next recorded stop request; true only if it names BackgroundPlaybackService.
        val stopped = shadowOf(app).nextStoppedService?.component?.className == BackgroundPlaybackService::class.java.name
        // Clearing the controller makes the next launch create a fresh service.
        if (stopped) serviceController?.destroy().also { serviceController = null }
        return stopped
    }

    /** Plays Android's part for screens that finished: they are destroyed. */
    fun destroyFinished() {
        // The isDestroyed check keeps a screen from being destroyed twice when this runs again.
        for (screen in screens.filter { it.get().isFinishing && !it.get().isDestroyed }) {
            val holder = shadowOf(screen.get().binding.player).fakeSurfaceHolder
            // Pause and stop first, then the surface goes away, then destroy, the order a leaving
            // screen goes through.
            screen.pause().stop()
            holder.callbacks.toList().forEach { it.surfaceDestroyed(holder) }
            screen.destroy()
        }
    }

    fun close() {
        // Finishes every screen, destroys them and any live service, then drains the looper so
        // posted work runs before the next test.
        screens.forEach { it.get().finish() }
        destroyFinished()
        serviceController?.destroy()
        idle()
    }
}

/*
 * Sets up shared fixtures for playback tests. testMedia writes a small cache file and registers
 * its duration and its audio and video tracks with Robolectric's retriever shadow. ServiceRig
 * drives one BackgroundPlaybackService through create, start commands and destroy, and routes
 * every bindService to that one instance's binder. The two shadows join MediaSession and
 * MediaController: the session shadow keeps the last metadata, and the session that set it, in
 * companion state. The controller shadow reads that metadata back and sends media buttons into
 * that session, so mediaButton and seekTo need a setMetadata call to have happened first.
 */
package `is`.xyz.mpv

import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.view.KeyEvent
import `is`.xyz.mpv.model.FileInfo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.File

/** A video file of [seconds] that the platform's retriever describes, with subtitle files [subs]. */
fun testMedia(name: String, seconds: Int, vararg subs: String): FileInfo {
    // The file's content is its own name, so it exists with a non-zero length, which FileInfo
    // records.
    val f = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText(name) }
    // Duration is registered in milliseconds as a string, so seconds = 90 gives "90000". Both
    // tracks are registered against the file's path.
    for ((k, v) in listOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "${seconds * 1000}",
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes", MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes"))
        ShadowMediaMetadataRetriever.addMetadata(f.path, k, v)
    // An empty subtitle list becomes null rather than an empty list.
    return FileInfo(name, f.length(), f.path, subs.toList().ifEmpty { null })
}

/** BackgroundPlaybackService as Android runs it: one instance, whose binder every bindService gets. */
class ServiceRig {
    val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildService(BackgroundPlaybackService::class.java)
    val service: BackgroundPlaybackService = controller.get()
    /**
     * Records whether create ran, so destroy does nothing when start was never called or destroy
     * already ran.
     */
    private var running = false

    fun start(): BackgroundPlaybackService {
        // The binding is set up before create, so every bindService from then on receives this
        // same instance's LocalBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BackgroundPlaybackService::class.java), service.LocalBinder())
        controller.create()
        running = true
        return service
    }

    /** Android's part once the service is stopped and unbound. */
    fun destroy() {
        if (running) controller.destroy()
        running = false
    }

    /** Hands the service the last start command sent to it, once broadcasts are delivered. */
    fun deliverStart() {
        // waitUntil is called with a condition that is already true, only to get the broadcast
        // delivery the comment above names. The start command is read after that, so a command
        // sent in response to a broadcast is the last one recorded.
        waitUntil("broadcasts") { true }
        // last() throws when no service start was recorded. Every delivery passes flags 0 and
        // start id 1.
        service.onStartCommand(shadowOf(app).allStartedServices.last(), 0, 1)
    }

    /**
     * Both the player's own properties and the service's LiveData must agree, so this also waits
     * for the service to have seen loading finish and pause clear.
     */
    fun waitPlaying(item: FileInfo) = waitUntil("${item.fileName} to play") {
        MPVLib.getPropertyString("path") == item.originUrl && MPVLib.getPropertyBoolean("pause") == false &&
            service.isLoadingLiveData.value == false && service.pauseLiveData.value == false
    }

    fun seek(seconds: Double) {
        // The service's position LiveData holds whole seconds, so a seek to 12.7 waits for 12.
        MPVManager.timePos = seconds
        waitUntil("position $seconds") { service.timePosLiveData.value == seconds.toLong() }
    }
}

/**
 * Android's part of a media session, which Robolectric's controllers lack: a controller reads the
 * metadata its session set, and what a controller sends reaches the session as the system's
 * binder calls deliver it, on the session's callback handler.
 */
@Implements(MediaSession::class)
class SessionShadow : ShadowMediaSession() {
    /**
     * Robolectric injects here the MediaSession that this shadow belongs to.
     */
    @RealObject
    private lateinit var real: MediaSession

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        // Both values go into the companion, so every controller reads whatever metadata the most
        // recent session set, whichever session the controller was built for.
        Companion.metadata = metadata
        session = real
    }

    /**
     * This is a reflector interface onto MediaSession's non-public dispatch methods. Its method
     * names and parameter types must match the real ones, or the reflective call fails at run
     * time.
     */
    @ForType(MediaSession::class)
    interface Session {
        fun dispatchMediaButton(caller: RemoteUserInfo, intent: Intent)
        fun dispatchSeekTo(caller: RemoteUserInfo, position: Long)
    }

    companion object {
        var metadata: MediaMetadata? = null
        private var session: MediaSession? = null
        /**
         * Every dispatched call names this one fixed caller.
         */
        private val systemUi = RemoteUserInfo("com.android.systemui", 1, 1000)

        /**
         * The key event is wrapped in an ACTION_MEDIA_BUTTON intent, the form the session's
         * dispatch method takes.
         */
        fun mediaButton(event: KeyEvent) = reflector(Session::class.java, session)
            .dispatchMediaButton(systemUi, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event))

        /** The system's seek bar, in milliseconds. */
        fun seekTo(position: Long) = reflector(Session::class.java, session).dispatchSeekTo(systemUi, position)
    }
}

@Implements(MediaController::class)
class ControllerShadow : ShadowMediaController() {
    @Implementation
    override fun getMetadata(): MediaMetadata? = SessionShadow.metadata

    @Implementation
    protected fun dispatchMediaButtonEvent(event: KeyEvent): Boolean {
        SessionShadow.mediaButton(event)
        return true
    }
}

/*
 * Wraps the native player in one object. initialize sets the options, starts the player and
 * subscribes to the properties the service watches; from then on the accessors, track helpers and
 * commands read and write the live player directly. Observers added through addObserver receive
 * the changes subscribed here. initialize must run before applyCustom, applyEQ or any accessor,
 * because appContext and the native instance only exist after it.
 */
package `is`.xyz.mpv

import android.content.Context
import androidx.preference.PreferenceManager
import `is`.xyz.mpv.dialog.EqualizerDialog
import `is`.xyz.mpv.model.FileInfo
import kotlinx.coroutines.coroutineScope

/**
 * The one mpv instance of the process, owned by BackgroundPlaybackService. Property reads and
 * writes go straight to MPVLib; the service gets mpv's events through the observer it adds.
 */
object MPVManager {
    /**
     * Holds the application context rather than the caller's, so this process-wide object keeps no
     * activity alive.
     */
    private lateinit var appContext: Context

    /**
     * Each observed property is reported through the eventProperty overload of its format.
     */
    private val observedProperties = arrayOf(
        "time-pos" to MPVLib.MPV_FORMAT_INT64,
        "playlist-count" to MPVLib.MPV_FORMAT_INT64,
        "playlist-pos" to MPVLib.MPV_FORMAT_INT64,
        "dwidth" to MPVLib.MPV_FORMAT_INT64,
        "dheight" to MPVLib.MPV_FORMAT_INT64,
        "duration/full" to MPVLib.MPV_FORMAT_DOUBLE,
        "video-params/aspect" to MPVLib.MPV_FORMAT_DOUBLE,
        "video-params/rotate" to MPVLib.MPV_FORMAT_DOUBLE,
        "pause" to MPVLib.MPV_FORMAT_FLAG,
        "paused-for-cache" to MPVLib.MPV_FORMAT_FLAG,
        "shuffle" to MPVLib.MPV_FORMAT_FLAG,
        "speed" to MPVLib.MPV_FORMAT_STRING,
        "media-title" to MPVLib.MPV_FORMAT_STRING,
        "metadata" to MPVLib.MPV_FORMAT_NONE,
        "track-list" to MPVLib.MPV_FORMAT_NONE,
        "hwdec-current" to MPVLib.MPV_FORMAT_NONE,
        "current-tracks/video/image" to MPVLib.MPV_FORMAT_NONE,
        "loop-file" to MPVLib.MPV_FORMAT_NONE,
        "loop-playlist" to MPVLib.MPV_FORMAT_NONE,
    )

    /**
     * filesDir holds the files Utils.copyAssets installed, so it is mpv's config folder.
     * keep-open makes mpv pause at the end of a file instead of unloading it; the service's
     * "pause" handler relies on that to loop, advance or finish.
     */
    fun initialize(context: Context, filesDir: String, cacheDir: String) {
        appContext = context.applicationContext
        MPVLib.create(appContext)
        // Every option is set between create and init, so the player already has them when it
        // starts.
        MPVLib.setOptionString("config", "yes")
        MPVLib.setOptionString("config-dir", filesDir)
        MPVLib.setOptionString("gpu-shader-cache-dir", cacheDir)
        MPVLib.setOptionString("icc-cache-dir", cacheDir)
        MPVLib.setOptionString("idle", "yes")
        MPVLib.setOptionString("keep-open", "yes")
        MPVLib.setOptionString("save-position-on-quit", "no")
        MPVLib.init()
        // Subscribed once init has run. For the NONE entries mpv only reports that the property
        // changed and sends no value, so the observer has to read it.
        for ((name, format) in observedProperties)
            MPVLib.observeProperty(name, format)
    }

    fun destroy() {
        MPVLib.destroy()
    }

    fun addObserver(observer: MPVLib.EventObserver) {
        MPVLib.addObserver(observer)
    }

    fun removeObserver(observer: MPVLib.EventObserver) {
        MPVLib.removeObserver(observer)
    }

    /**
     * Runs in the caller's coroutine, so cancelling the caller's job stops startPlayback at its
     * isActive check.
     */
    suspend fun playInBackground(updateList: Boolean, service: BackgroundPlaybackService, playList: List<FileInfo>, index: Int) {
        // coroutineScope returns only after startPlayback and any coroutine launched in this scope
        // have finished.
        coroutineScope {
            startPlayback(service, updateList, playList, index)
        }
    }

    /**
     * Reads may give null; assigning null is ignored and leaves pause as it was.
     */
    var paused: Boolean?
        get() = MPVLib.getPropertyBoolean("pause")
        set(value) {
            if (value != null) MPVLib.setPropertyBoolean("pause", value)
        }

    fun setPaused(paused: Boolean) {
        MPVLib.setPropertyBoolean("pause", paused)
    }

    /** Seconds. */
    var timePos: Double?
        get() = MPVLib.getPropertyDouble("time-pos")
        set(value) {
            if (value != null) MPVLib.setPropertyDouble("time-pos", value)
        }

    var aid: Int by MPVView.TrackDelegate("aid")
    var sid: Int by MPVView.TrackDelegate("sid")

    fun setSecondarySid(sid: Int) {
        // A local delegated property: each call makes a new delegate for secondary-sid, and the
        // assignment goes through that delegate's setter.
        var secondarySid by MPVView.TrackDelegate("secondary-sid")
        secondarySid = sid
    }

    /**
     * mpv's cycle command steps a property to its next value: the next audio or subtitle track, or
     * pause toggled.
     */
    fun cycleAudio() = MPVLib.command(arrayOf("cycle", "audio"))

    fun cycleSub() = MPVLib.command(arrayOf("cycle", "sub"))

    fun cyclePause() = MPVLib.command(arrayOf("cycle", "pause"))

    /**
     * Applies the stored settings nothing else applies: the picture values VideoParamManager
     * saves, the subtitle style from the settings screen and the equalizer.
     */
    fun applyCustom() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        for (param in arrayOf("contrast", "brightness", "gamma", "saturation", "sharpen", "hue"))
            // Stored as Float and sent as Double; an unsaved key gives 0, so with no
            // video_param_gamma saved, gamma is set to 0.0.
            MPVLib.setPropertyDouble(param, prefs.getFloat("video_param_$param", 0f).toDouble())
        val subtitleStyle = arrayOf(
            Triple("sub_font_size", "sub-font-size", "55"),
            Triple("sub_border_size", "sub-border-size", "3"),
            Triple("sub_shadow_offset", "sub-shadow-offset", "2"),
            Triple("sub_scale", "sub-scale", "1"),
            Triple("sub_position", "sub-pos", "100"),
            Triple("secondary_sub_position", "secondary-sub-pos", "0"),
        )
        for ((key, property, default) in subtitleStyle)
            // getString already returns the default for a missing key, so the elvis only covers a
            // stored null; with nothing saved, sub-font-size gets "55".
            MPVLib.setPropertyString(property, prefs.getString(key, default) ?: default)
        applyEQ()
    }

    fun applyEQ() {
        EqualizerDialog.applySettings(appContext)
    }

    /**
     * Names read like "#2 English [eng]": the id, then the title and language where mpv has them.
     */
    fun loadTracks(context: Context, tracks: Map<String, MutableList<MPVView.Track>>) {
        // A null count is treated as no tracks, so nothing is added.
        val count = MPVLib.getPropertyInt("track-list/count") ?: 0
        for (i in 0 until count) {
            // Entries without a type or id, or of a type the map has no list for, are skipped. The
            // lists are appended to and never cleared, so pass empty ones or tracks repeat.
            val type = MPVLib.getPropertyString("track-list/$i/type") ?: continue
            val list = tracks[type] ?: continue
            val mpvId = MPVLib.getPropertyInt("track-list/$i/id") ?: continue
            val title = MPVLib.getPropertyString("track-list/$i/title")
            val lang = MPVLib.getPropertyString("track-list/$i/lang")
            // Example: id 3 with no title and lang jpn gives "#3 [jpn]"; with neither, the name is
            // just "#3".
            val name = StringBuilder("#$mpvId")
            if (!title.isNullOrEmpty()) name.append(" ").append(title)
            if (!lang.isNullOrEmpty()) name.append(" [").append(lang).append("]")
            list.add(MPVView.Track(mpvId, name.toString()))
        }
    }
}

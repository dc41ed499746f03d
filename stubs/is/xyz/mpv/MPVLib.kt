/*
 * Stand-in for the native libmpv player library and its JNI bridge, which can't run here (no
 * native code on this host). It decodes and renders nothing, and time moves only when the code
 * moves it (seek, set time-pos). It keeps the options and properties that are set, runs the
 * commands the app sends (loadfile, stop, seek, set/add/cycle/multiply, sub-add/audio-add; others
 * are only kept as the last command) and reports events and changes of observed properties to the
 * observers on its own single thread, in the order libmpv gives them. Where the platform's
 * MediaMetadataRetriever can read a loaded file, its duration, size, tags and a video and an
 * audio track are taken from it.
 */
package `is`.xyz.mpv

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.Surface
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object MPVLib {
    const val MPV_FORMAT_NONE = 0
    const val MPV_FORMAT_STRING = 1
    const val MPV_FORMAT_FLAG = 3
    const val MPV_FORMAT_INT64 = 4
    const val MPV_FORMAT_DOUBLE = 5

    object MpvEvent {
        const val MPV_EVENT_NONE = 0
        const val MPV_EVENT_SHUTDOWN = 1
        const val MPV_EVENT_LOG_MESSAGE = 2
        const val MPV_EVENT_GET_PROPERTY_REPLY = 3
        const val MPV_EVENT_SET_PROPERTY_REPLY = 4
        const val MPV_EVENT_COMMAND_REPLY = 5
        const val MPV_EVENT_START_FILE = 6
        const val MPV_EVENT_END_FILE = 7
        const val MPV_EVENT_FILE_LOADED = 8
        const val MPV_EVENT_IDLE = 11
        const val MPV_EVENT_TICK = 14
        const val MPV_EVENT_CLIENT_MESSAGE = 16
        const val MPV_EVENT_VIDEO_RECONFIG = 17
        const val MPV_EVENT_AUDIO_RECONFIG = 18
        const val MPV_EVENT_SEEK = 20
        const val MPV_EVENT_PLAYBACK_RESTART = 21
        const val MPV_EVENT_PROPERTY_CHANGE = 22
        const val MPV_EVENT_QUEUE_OVERFLOW = 24
        const val MPV_EVENT_HOOK = 25
    }

    interface EventObserver {
        fun eventProperty(property: String)
        fun eventProperty(property: String, value: Long)
        fun eventProperty(property: String, value: Boolean)
        fun eventProperty(property: String, value: String)
        fun eventProperty(property: String, value: Double)
        fun event(eventId: Int)
    }

    private val observers = CopyOnWriteArrayList<EventObserver>()
    private val props = HashMap<String, String>()
    private val tracks = ArrayList<LinkedHashMap<String, Any>>()
    private val metadata = LinkedHashMap<String, String>()
    private val observed = LinkedHashMap<String, Int>()
    // Last value reported for each observed property; a missing key means not reported yet
    private val reported = HashMap<String, Any?>()
    private var events: ExecutorService? = null
    private var context: Context? = null
    internal var surface: Surface? = null
    internal var lastCommand: Array<String>? = null

    @Synchronized
    fun create(context: Context) {
        this.context = context.applicationContext ?: context
        props.clear(); tracks.clear(); metadata.clear()
        // libmpv's defaults for what the app reads
        for ((k, v) in listOf("pause" to "no", "speed" to fmt(1.0), "volume" to fmt(100.0), "keep-open" to "no",
            "loop-file" to "no", "loop-playlist" to "no", "shuffle" to "no", "vid" to "auto", "aid" to "auto",
            "sid" to "auto", "secondary-sid" to "no", "sub-delay" to fmt(0.0), "audio-delay" to fmt(0.0),
            "video-zoom" to fmt(0.0), "video-pan-x" to fmt(0.0), "video-pan-y" to fmt(0.0),
            "playlist-count" to "0", "playlist-pos" to "-1")) props[k] = v
        events = Executors.newSingleThreadExecutor { Thread(it, "mpv-events").apply { isDaemon = true } }
    }

    // Nothing to start: there is no core behind this stand-in
    fun init() {}

    @Synchronized
    fun destroy() {
        if (props["path"] != null) endFile()
        post { it.event(MpvEvent.MPV_EVENT_SHUTDOWN) }
        events?.shutdown()
        events = null
        observed.clear(); reported.clear()
        context = null
        surface = null
    }

    fun addObserver(o: EventObserver) { observers.add(o) }

    fun removeObserver(o: EventObserver) { observers.remove(o) }

    @Synchronized
    fun observeProperty(property: String, format: Int) {
        observed[property] = format
        reported.remove(property)
        changed()
    }

    // Under Robolectric a SurfaceView has no real surface, so the holder hands in null.
    fun attachSurface(surface: Surface?) { this.surface = surface }

    fun detachSurface() { surface = null }

    fun setOptionString(name: String, value: String) = setPropertyString(name, value)

    @Synchronized
    fun setPropertyString(name: String, value: String) {
        val property = alias(name)
        when (property) {
            "time-pos" -> { value.toDoubleOrNull()?.let { if (props["path"] != null) seekTo(it) }; return }
            "vid", "aid", "sid" -> { props[property] = value; if (props["path"] != null) select(typeOf(property), value) }
            else -> props[property] = value
        }
        changed()
        // With keep-open, unpausing at the end finds the end again and pauses once more
        if (property == "pause" && value == "no" && props["eof-reached"] == "yes" && props["keep-open"] != "no") {
            props["pause"] = "yes"
            changed()
        }
    }

    fun setPropertyDouble(property: String, value: Double) = setPropertyString(property, fmt(value))

    fun setPropertyInt(property: String, value: Int) = setPropertyString(property, value.toString())

    fun setPropertyBoolean(property: String, value: Boolean) = setPropertyString(property, if (value) "yes" else "no")

    @Synchronized
    fun getPropertyString(property: String): String? = raw(property)

    fun getPropertyDouble(property: String): Double? = getPropertyString(property)?.toDoubleOrNull()

    fun getPropertyInt(property: String): Int? = toLong(getPropertyString(property))?.toInt()

    fun getPropertyBoolean(property: String): Boolean? = toFlag(getPropertyString(property))

    @Synchronized
    fun command(cmd: Array<String>) {
        when (cmd.getOrNull(0)) {
            "loadfile" -> cmd.getOrNull(1)?.let { loadfile(it, cmd.drop(3).lastOrNull { o -> o.contains('=') }) }
            "stop" -> if (props["path"] != null) { endFile(); changed(); post { it.event(MpvEvent.MPV_EVENT_IDLE) } }
            "seek" -> seek(cmd.getOrNull(1)?.toDoubleOrNull() ?: return, cmd.getOrNull(2) ?: "relative")
            "set" -> if (cmd.size > 2) setPropertyString(cmd[1], cmd[2])
            "add", "multiply" -> {
                val cur = raw(cmd.getOrNull(1) ?: return) ?: return
                val by = cmd.getOrNull(2) ?: "1"
                val a = cur.toDoubleOrNull() ?: return
                val b = by.toDoubleOrNull() ?: return
                val r = if (cmd[0] == "add") a + b else a * b
                val whole = cur.toLongOrNull() != null && by.toLongOrNull() != null
                setPropertyString(cmd[1], if (whole) r.toLong().toString() else fmt(r))
            }
            "cycle" -> cycle(cmd)
            "sub-add", "audio-add" -> if (props["path"] != null && cmd.size > 1) addTrack(cmd)
            else -> lastCommand = cmd
        }
    }

    /**
     * The loadfile flags argument (cmd[2]) is ignored here: every call replaces the current file
     * and the playlist stays at one entry, unlike libmpv, whose append modes add to the playlist.
     */
    private fun loadfile(url: String, options: String?) {
        if (props["path"] != null) endFile()
        val name = url.substringBefore('?').trimEnd('/').substringAfterLast('/')
        props["path"] = url
        props["filename"] = name
        props["media-title"] = name
        props["playlist-count"] = "1"
        props["playlist-pos"] = "0"
        post { it.event(MpvEvent.MPV_EVENT_START_FILE) }
        changed()
        probe(url)
        // libmpv compares no values for properties observed without a format: a new file reports them again
        for ((k, f) in observed) if (f == MPV_FORMAT_NONE) reported.remove(k)
        metadata.entries.firstOrNull { it.key.equals("title", true) }?.let { props["media-title"] = it.value }
        for (t in listOf("vid", "aid", "sid")) select(typeOf(t), props[t] ?: "auto")
        props["eof-reached"] = "no"
        props["paused-for-cache"] = "no"
        val d = props["duration"]?.toDoubleOrNull()
        val opts = options?.split(',')?.associate { it.substringBefore('=') to it.substringAfter('=') } ?: emptyMap()
        val s = opts["start"]
        val start = when {
            s == null -> 0.0
            s.endsWith("%") -> (d ?: 0.0) * (s.dropLast(1).toDoubleOrNull() ?: 0.0) / 100
            s.startsWith("-") && d != null -> d + (s.toDoubleOrNull() ?: 0.0)
            else -> s.toDoubleOrNull() ?: 0.0
        }.coerceAtLeast(0.0)
        props["time-pos"] = fmt(if (d != null) start.coerceAtMost(d) else start)
        post { it.event(MpvEvent.MPV_EVENT_FILE_LOADED) }
        changed()
        post { it.event(MpvEvent.MPV_EVENT_PLAYBACK_RESTART) }
        if (d != null && start >= d) reachEnd()
    }

    // Reads what the platform can tell about the file: duration, size, tags, tracks
    private fun probe(url: String) {
        val r = MediaMetadataRetriever()
        try {
            when {
                url.startsWith("fd://") -> ParcelFileDescriptor.fromFd(url.substring(5).toInt()).use { r.setDataSource(it.fileDescriptor) }
                url.startsWith("content://") -> r.setDataSource(context, Uri.parse(url))
                Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://").containsMatchIn(url) -> r.setDataSource(url, HashMap())
                else -> r.setDataSource(url)
            }
            r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toDoubleOrNull()?.let { props["duration"] = fmt(it / 1000) }
            val w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            val h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            if (r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes" || (w != null && h != null)) {
                tracks.add(track("video", "demux-w" to (w ?: 0), "demux-h" to (h ?: 0)))
            } else if (r.embeddedPicture != null) {
                tracks.add(track("video", "image" to true, "albumart" to true))
            }
            if (r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes") tracks.add(track("audio"))
            for ((k, key) in listOf("title" to MediaMetadataRetriever.METADATA_KEY_TITLE,
                "artist" to MediaMetadataRetriever.METADATA_KEY_ARTIST, "album" to MediaMetadataRetriever.METADATA_KEY_ALBUM)) {
                r.extractMetadata(key)?.let { metadata[k] = it }
            }
        } catch (e: Exception) {
            // Not readable by the platform: the file stays loaded without duration or tracks
        } finally {
            r.release()
        }
    }

    private fun track(type: String, vararg extra: Pair<String, Any>): LinkedHashMap<String, Any> {
        val t = linkedMapOf<String, Any>("id" to tracks.count { it["type"] == type } + 1, "type" to type,
            "image" to false, "albumart" to false, "default" to false, "forced" to false, "external" to false,
            "selected" to false)
        t.putAll(extra)
        return t
    }

    // sub-add/audio-add <url> [select|auto|cached] [title] [lang]
    private fun addTrack(cmd: Array<String>) {
        val type = if (cmd[0] == "sub-add") "sub" else "audio"
        val url = cmd[1]
        val flag = cmd.getOrNull(2) ?: "select"
        var t = if (flag == "cached") tracks.firstOrNull { it["type"] == type && it["external-filename"] == url } else null
        if (t == null) {
            t = track(type, "title" to (cmd.getOrNull(3) ?: url.substringBefore('?').trimEnd('/').substringAfterLast('/')),
                "external" to true, "external-filename" to url)
            cmd.getOrNull(4)?.let { t["lang"] = it }
            tracks.add(t)
        }
        if (flag != "auto") {
            val id = t["id"].toString()
            props[if (type == "sub") "sid" else "aid"] = id
            select(type, id)
        }
        changed()
    }

    private fun typeOf(p: String) = when (p) { "vid" -> "video"; "aid" -> "audio"; else -> "sub" }

    private fun select(type: String, id: String) {
        val ofType = tracks.filter { it["type"] == type }
        // With auto, this stub never picks a subtitle track, unlike libmpv, which can also pick
        // one by slang and by the default or forced flags.
        val chosen = when (id) {
            "auto" -> if (type == "sub") null else ofType.firstOrNull { it["image"] == false } ?: ofType.firstOrNull()
            else -> ofType.firstOrNull { it["id"].toString() == id }
        }
        ofType.forEach { it["selected"] = it === chosen }
    }

    // cycle <property> [up|down]: flags and track selections; other values are only kept
    private fun cycle(cmd: Array<String>) {
        val name = alias(cmd.getOrNull(1) ?: return)
        val down = cmd.getOrNull(2) == "down"
        val cur = raw(name)
        if (name == "vid" || name == "aid" || name == "sid") {
            val ids = listOf("no") + tracks.filter { it["type"] == typeOf(name) }.map { it["id"].toString() }
            val i = ids.indexOf(cur)
            setPropertyString(name, ids[Math.floorMod(i + if (down) -1 else 1, ids.size)])
        } else if (cur == "yes" || cur == "no") {
            setPropertyString(name, if (cur == "yes") "no" else "yes")
        } else {
            lastCommand = cmd
        }
    }

    // seek <target> [relative|absolute|absolute-percent|relative-percent][+exact|+keyframes]
    private fun seek(value: Double, flags: String) {
        if (props["path"] == null) return
        val f = flags.split('+')
        val cur = props["time-pos"]?.toDoubleOrNull() ?: 0.0
        val d = props["duration"]?.toDoubleOrNull()
        seekTo(when {
            "absolute-percent" in f -> (d ?: return) * value / 100
            "relative-percent" in f -> cur + (d ?: return) * value / 100
            "absolute" in f -> if (value < 0 && d != null) d + value else value
            else -> cur + value
        })
    }

    private fun seekTo(target: Double) {
        val d = props["duration"]?.toDoubleOrNull()
        post { it.event(MpvEvent.MPV_EVENT_SEEK) }
        if (d != null && target >= d) {
            props["time-pos"] = fmt(d)
            changed()
            post { it.event(MpvEvent.MPV_EVENT_PLAYBACK_RESTART) }
            reachEnd()
        } else {
            props["time-pos"] = fmt(target.coerceAtLeast(0.0))
            props["eof-reached"] = "no"
            changed()
            post { it.event(MpvEvent.MPV_EVENT_PLAYBACK_RESTART) }
        }
    }

    // The end of the file: kept open and paused with keep-open, otherwise the file ends
    private fun reachEnd() {
        if (props["keep-open"] == "no") {
            endFile()
            changed()
            post { it.event(MpvEvent.MPV_EVENT_IDLE) }
        } else {
            props["eof-reached"] = "yes"
            props["pause"] = "yes"
            changed()
        }
    }

    private fun endFile() {
        post { it.event(MpvEvent.MPV_EVENT_END_FILE) }
        for (k in listOf("path", "filename", "media-title", "time-pos", "duration", "eof-reached", "paused-for-cache")) props.remove(k)
        tracks.clear()
        metadata.clear()
        props["playlist-count"] = "0"
        props["playlist-pos"] = "-1"
    }

    // The current value of a property as libmpv gives it in string form, or null when unavailable
    private fun raw(property: String): String? {
        val name = alias(property)
        val loaded = props["path"] != null
        val parts = name.split('/')
        return when {
            name == "duration/full" -> props["duration"]
            name == "track-list" -> JSONArray(tracks.map { JSONObject(it) }).toString()
            name == "track-list/count" -> tracks.size.toString()
            parts[0] == "track-list" && parts.size == 3 -> str(tracks.getOrNull(parts[1].toIntOrNull() ?: -1)?.get(parts[2]))
            parts[0] == "current-tracks" && parts.size == 3 ->
                str(tracks.firstOrNull { it["type"] == parts[1] && it["selected"] == true }?.get(parts[2]))
            name == "metadata" -> if (loaded) JSONObject(metadata).toString() else null
            name.startsWith("metadata/by-key/") -> metadata.entries.firstOrNull { it.key.equals(parts[2], true) }?.value
            name == "vid" || name == "aid" || name == "sid" ->
                if (loaded) tracks.firstOrNull { it["type"] == typeOf(name) && it["selected"] == true }?.get("id")?.toString() ?: "no"
                else props[name]
            name == "dwidth" || name == "dheight" || name.startsWith("video-params/") -> {
                val v = tracks.firstOrNull { it["type"] == "video" && it["selected"] == true && it["image"] == false } ?: return null
                val w = v["demux-w"] as Int
                val h = v["demux-h"] as Int
                // video-params/rotate is always 0 here, unlike libmpv, which reports the video's
                // rotation.
                when (name) {
                    "dwidth", "video-params/w" -> w.toString()
                    "dheight", "video-params/h" -> h.toString()
                    "video-params/aspect" -> if (h > 0) fmt(w.toDouble() / h) else null
                    "video-params/rotate" -> "0"
                    else -> null
                }
            }
            else -> props[name]
        }
    }

    // Track selection properties and their libmpv aliases
    private fun alias(name: String) = when (name) { "video" -> "vid"; "audio" -> "aid"; "sub" -> "sid"; else -> name }

    private fun str(v: Any?): String? = when (v) {
        null -> null
        is Boolean -> if (v) "yes" else "no"
        is Double -> fmt(v)
        else -> v.toString()
    }

    private fun fmt(v: Double) = String.format(Locale.US, "%f", v)

    private fun toLong(s: String?): Long? = s?.toLongOrNull() ?: s?.toDoubleOrNull()?.toLong()

    private fun toFlag(s: String?): Boolean? = when (s) { "yes" -> true; "no" -> false; else -> null }

    // Reports every observed property whose value, in its observed format, differs from the last report
    private fun changed() {
        for ((name, format) in observed) {
            val s = raw(name)
            val v: Any? = when (format) {
                MPV_FORMAT_FLAG -> toFlag(s)
                MPV_FORMAT_INT64 -> toLong(s)
                MPV_FORMAT_DOUBLE -> s?.toDoubleOrNull()
                else -> s
            }
            if (reported.containsKey(name) && reported[name] == v) continue
            reported[name] = v
            post {
                when {
                    v == null || format == MPV_FORMAT_NONE -> it.eventProperty(name)
                    v is Long -> it.eventProperty(name, v)
                    v is Boolean -> it.eventProperty(name, v)
                    v is Double -> it.eventProperty(name, v)
                    else -> it.eventProperty(name, v as String)
                }
            }
        }
    }

    private fun post(block: (EventObserver) -> Unit) {
        events?.execute { observers.forEach(block) }
    }
}

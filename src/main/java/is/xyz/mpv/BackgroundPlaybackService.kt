/*
 * Runs mpv playback inside a foreground media-playback service that outlives the player screen. It
 * mirrors mpv events and property changes into LiveData fields for bound clients, and keeps a
 * media session and an ongoing notification in step with playback. Clients bind through
 * LocalBinder and call play(), which queues the load on an IO coroutine guarded by a mutex. mpv
 * then reports back through event() and eventProperty(), which update position, duration, speed,
 * pause and cache state and rebuild the session state and notification. onCreate must run first,
 * since it creates the session, enters the foreground and initializes mpv; onDestroy saves the
 * position, stops mpv and releases everything.
 */
package `is`.xyz.mpv

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.session.MediaButtonReceiver
import androidx.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import `is`.xyz.mpv.MPVActivity.AspectRatioMode
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.models.MetaInfo
import `is`.xyz.mpv.smb.streaming.StreamingManager
import `is`.xyz.mpv.utils.CommonUtils
import `is`.xyz.mpv.utils.GlobalMiniPlayerManager
import `is`.xyz.mpv.utils.ThumbnailGenerator
import `is`.xyz.mpv.utils.WatchLaterUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Registered with MPVManager as an mpv observer from onCreate until onDestroy. Callbacks write
 * LiveData with postValue, and they hop to uiHandler for work that must run on the main thread.
 */
class BackgroundPlaybackService : LifecycleService(), MPVLib.EventObserver {
    companion object {
        private const val TAG = "BackgroundService"
        /**
         * The same id is used by startForeground, refreshNotification and the cancel in onDestroy,
         * so each refresh replaces the foreground notification instead of adding a second one.
         */
        private const val NOTIFICATION_ID = 1990
        private const val NOTIFICATION_CHANNEL_ID = "background_playback"
        /**
         * Ducking multiplies the volume by 0.5, and the restore multiplies it by 1 / 0.5 = 2.0,
         * which brings it back to the level it had before ducking.
         */
        private const val AUDIO_FOCUS_DUCKING = 0.5f

        /**
         * The channel is created at IMPORTANCE_MIN. Creating it again with the same id is allowed,
         * and onCreate calls this before startForeground posts the first notification.
         */
        fun createNotificationChannel(context: Context) {
            NotificationManagerCompat.from(context)
                .createNotificationChannel(
                    NotificationChannelCompat.Builder(NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_MIN)
                        .setName(context.getString(R.string.pref_background_play_title))
                        .build(),
                )
        }

        /**
         * Set to true in onStartCommand and to false in onDestroy, so callers can check it without
         * binding. A service that has only been bound and never started reads false.
         */
        var isServiceRunning = false

        /**
         * startForegroundService obliges the service to call startForeground soon after creation,
         * and onCreate does this before the heavier setup.
         */
        fun startService(context: Context) {
            val intent = Intent(context, BackgroundPlaybackService::class.java)
            ContextCompat.startForegroundService(context, intent)
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, BackgroundPlaybackService::class.java))
        }

        /**
         * Reads everything back through a controller on the session token, so the notification
         * shows whatever was last set with setPlaybackState and setMetadata. With a null session
         * the notification has no actions and no title.
         */
        private fun buildNotification(mediaSession: MediaSessionCompat?): Notification {
            val appContext = MPVApp.appContext
            val controller = mediaSession?.sessionToken?.let {
                MediaControllerCompat(appContext, it)
            }

            val builder = NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID)
            val notificationStyle = androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(controller?.sessionToken)

            // Holds the compact-view slot indices for the actions that were actually added, in the
            // order they were added.
            val actions = mutableListOf<Int>()

            // Previous appears only when the playback state advertises skip-to-previous, which
            // buildPlaybackState does only for a multi-item list that is not on its first item.
            controller?.playbackState?.takeIf {
                (it.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0L
            }?.let {
                builder.addAction(NotificationCompat.Action(
                    R.drawable.ic_previous_black_24dp, "Previous",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        appContext, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    )
                ))
                // Each action gets the index equal to the number of actions added before it. With
                // no previous action the list is [0, 1]; with all three actions it is [0, 1, 2].
                actions.add(actions.size)
            }

            // Play/pause is added whenever a playback state exists. Only STATE_PLAYING shows
            // Pause, so buffering and STATE_NONE both show Play.
            controller?.playbackState?.let {
                val playing = it.state == PlaybackStateCompat.STATE_PLAYING
                val icon = if (playing) R.drawable.ic_pause_black_24dp else R.drawable.ic_play_arrow_black_24dp
                builder.addAction(NotificationCompat.Action(
                    icon, if (playing) "Pause" else "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        appContext, PlaybackStateCompat.ACTION_PLAY_PAUSE
                    )
                ))
                actions.add(actions.size)
            }

            controller?.playbackState?.takeIf {
                (it.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0L
            }?.let {
                builder.addAction(NotificationCompat.Action(
                    R.drawable.ic_next_black_24dp, "Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        appContext, PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    )
                ))
                actions.add(actions.size)
            }

            if (actions.isNotEmpty()) {
                notificationStyle.setShowActionsInCompactView(*actions.toIntArray())
            }

            // Title, subtitle and large icon come from the description the library derives from
            // the metadata built in buildMediaMetadata.
            val metadata = controller?.metadata
            val description = metadata?.description
            builder.setContentTitle(description?.title)
            builder.setContentText(description?.subtitle)
            builder.setLargeIcon(description?.iconBitmap)
            // Tapping the notification reopens MPVActivity with the resume extra. CLEAR_TOP brings
            // an existing instance forward instead of stacking a new one. Request code 0 with
            // UPDATE_CURRENT makes every refresh reuse the same PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(appContext, 0,
                Intent(appContext, MPVActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("resume", true)
                }, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            ))

            builder.setSmallIcon(R.mipmap.ic_logo_alpha)
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            builder.setPriority(NotificationCompat.PRIORITY_LOW)
            // Marked ongoing so the user cannot swipe it away while the service is in the
            // foreground.
            builder.setOngoing(true)
            builder.setShowWhen(false)
            builder.setStyle(notificationStyle)

            return builder.build()
        }

        /**
         * Called after every playback-state rebuild, including each time-pos change. Re-notifying
         * with NOTIFICATION_ID updates the foreground notification in place.
         */
        fun refreshNotification(mediaSession: MediaSessionCompat) {
            val notificationMgr = MPVApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationMgr.notify(NOTIFICATION_ID, buildNotification(mediaSession))
        }
    }

    var nightModeEnabled = false
    var manualOrientation: Int? = null
    private val binder = LocalBinder()
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Mirrors mpv's paused-for-cache. In buildPlaybackState it takes priority over pause and
     * reports STATE_BUFFERING.
     */
    var cachePause = false
    private val _isAudioLiveData = MutableLiveData<Boolean?>()
    val isAudioLiveData: MutableLiveData<Boolean?> get() = _isAudioLiveData
    val fileNameLiveData = MutableLiveData<String>()
    private val _tracksLiveData = MutableLiveData<Map<String, MutableList<MPVView.Track>>>()
    val tracksLiveData: MutableLiveData<Map<String, MutableList<MPVView.Track>>> get() = _tracksLiveData
    /**
     * Set by MPV_EVENT_FILE_LOADED and reset by setIsLoading(true). setIsLoading(false) only hides
     * the spinner while this is true.
     */
    private var fileLoaded = false
    val isLoadingLiveData = MutableLiveData<Boolean>()
    val metaUpdateLiveData = MutableLiveData<MetaInfo?>()
    val eventShutdownLiveData = MutableLiveData<Boolean?>()
    val eventEndFileLiveData = MutableLiveData<Boolean?>()
    val eventStartFileLiveData = MutableLiveData<Boolean?>()
    val eventPlaybackRestartLiveData = MutableLiveData<Boolean?>()
    val resetTransformLiveData = MutableLiveData<Boolean?>()
    val playListButtonUpdateLiveData = MutableLiveData<Boolean?>()
    val trackListLiveData = MutableLiveData<Boolean?>()
    val currentTracksVideoImageLiveData = MutableLiveData<Boolean?>()
    val hwdecCurrentLiveData = MutableLiveData<Boolean?>()
    val pauseLiveData = MutableLiveData<Boolean?>()
    val pausedForCacheLiveData = MutableLiveData<Boolean?>()
    val timePosLiveData = MutableLiveData<Long?>()
    /**
     * Holds 0 when no A-B loop is set, 1 when point A is set and 2 when both points are set.
     * cycleABRepeat steps through these values.
     */
    val loopABLiveData = MutableLiveData<Int>()
    /**
     * Both playlist-count and playlist-pos post into this one field, so observers cannot tell
     * which changed and should treat it as a refresh signal.
     */
    val playListPosOrPlayListCountLiveData = MutableLiveData<Long?>()
    val videoWidthLiveData = MutableLiveData<Int>()
    val videoHeightLiveData = MutableLiveData<Int>()
    val durationFullLiveData = MutableLiveData<Double?>()
    val videoParamsAspectOrVideoParamsRotateLiveData = MutableLiveData<Double?>()
    val speedLiveData = MutableLiveData<String?>()
    val audioCoverImageChangeLiveData = MutableLiveData<Bitmap?>()
    val currentAspectRatioModeLiveData = MutableLiveData<AspectRatioMode?>(AspectRatioMode.FIT)
    /**
     * Taken from mpv's dwidth; dheight fills videoHeight the same way. Both are private set so
     * only eventProperty updates them.
     */
    var videoWidth = 0
        private set
    var videoHeight = 0
        private set
    var screenBrightness = -1.0f
    var statsLuaMode = 0
    var statsVisible = false
    var videoZoom = 0f
    var videoPanX = 0f
    var videoPanY = 0f

    /**
     * Keeps the last cover across metadata rebuilds, so a metadata-only refresh does not drop the
     * cover.
     */
    var art: Bitmap? = null
    /**
     * Routes transport controls from the notification, media buttons and connected devices into
     * MPVManager and the playlist methods. The resulting pause change comes back through
     * eventProperty("pause"), which updates the session. Repeat and shuffle requests are accepted
     * and do nothing.
     */
    private val mediaSessionCallback: MediaSessionCompat.Callback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            MPVManager.paused = false
        }

        override fun onPause() {
            MPVManager.paused = true
        }

        override fun onSkipToPrevious() {
            playListPrev()
        }

        override fun onSkipToNext() {
            playListNext()
        }

        override fun onSeekTo(pos: Long) {
            // The session uses milliseconds and mpv uses seconds, so a seek to 90500 ms becomes
            // 90.5 s.
            MPVManager.timePos = pos / 1000.0
        }

        override fun onSetRepeatMode(repeatMode: Int) {
        }

        override fun onSetShuffleMode(shuffleMode: Int) {
        }
    }
    var mediaSession: MediaSessionCompat? = null
    val loopOneLiveData = MutableLiveData<Boolean>()
    val isEndLiveData = MutableLiveData<Boolean>()
    /**
     * Cancelling playJob does not interrupt a blocking playInBackground call that is already
     * running on IO. The mutex makes the next load wait for that call to return.
     */
    private val playMutex = Mutex()
    private var playJob: Job? = null


    /**
     * Duration and position are in milliseconds. Position stays -1 until the first time-pos
     * arrives, and buildPlaybackState reports STATE_NONE while it is negative or while duration is
     * 0.
     */
    var duration = 0L
    var position = -1L
    var pause = false
    var speed = 1f
    private val playbackStateBuilder = PlaybackStateCompat.Builder()
    private val openPfds = mutableSetOf<ParcelFileDescriptor>() // used with content:// scheme


    /**
     * Read once when the service is constructed, so a change to the preference takes effect with
     * the next service instance.
     */
    private val shouldSavePosition = PreferenceManager.getDefaultSharedPreferences(MPVApp.appContext).getBoolean("save_position", true)
    val currentPlayList: MutableList<FileInfo> = mutableListOf()
    /**
     * Stays -1 until an item is set. currentPlayOriginPath and getCurrentPlayFileInfo index the
     * list directly, so they can only be used once an item is current.
     */
    var currentPlayIndex = -1

    /**
     * The callback is attached so transport controls reach mediaSessionCallback. The session stays
     * inactive until updateMediaSession sees a state other than STATE_NONE.
     */
    fun initMediaSession() {
        mediaSession = MediaSessionCompat(MPVApp.appContext, TAG).apply {
            setFlags(0)
            setCallback(mediaSessionCallback)
        }
    }

    /**
     * A non-null newArt replaces the stored art. A null newArt clears it only when clearBitmap is
     * set and keeps it otherwise. Without art the app logo is used, and an unknown duration is
     * written as -1.
     */
    private fun buildMediaMetadata(newArt: Bitmap? = null, clearBitmap: Boolean = false): MediaMetadataCompat {
        LogUtils.log("更新：${newArt != null},清除：${clearBitmap}", "图")
        if (newArt != null) {
            art = newArt
        } else {
            if (clearBitmap) {
                art = null
            }
        }
        val builder = MediaMetadataCompat.Builder()
        // Reads LiveData values. postValue and uiHandler.post both queue on the main looper, so a
        // MetaInfo posted just before the metadata refresh is already in place when this runs.
        builder.putText(MediaMetadataCompat.METADATA_KEY_ALBUM, metaUpdateLiveData.value?.album)
        builder.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, metaUpdateLiveData.value?.artist)
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, if (duration > 0) duration else -1L)
        builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, fileNameLiveData.value)
        builder.putBitmap(
            MediaMetadataCompat.METADATA_KEY_ART, if (art != null) art else
                BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
        )
        LogUtils.log("art: $art", "图")
        return builder.build()
    }

    /**
     * Example: position 30000, duration 120000, not caching and not paused gives STATE_PLAYING.
     * With three items at index 0 only skip-to-next is added; at index 2 only skip-to-previous is
     * added.
     */
    private fun buildPlaybackState(): PlaybackStateCompat {
        val state: Int = if (position < 0 || duration <= 0) {
            PlaybackStateCompat.STATE_NONE
        } else if (cachePause) {
            PlaybackStateCompat.STATE_BUFFERING
        } else if (pause) {
            PlaybackStateCompat.STATE_PAUSED
        } else {
            PlaybackStateCompat.STATE_PLAYING
        }
        var actions = PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY
        if (duration > 0) {
            actions = actions or PlaybackStateCompat.ACTION_SEEK_TO
        }
        if (playlistCount > 1) {
            if (currentPlayIndex > 0) {
                actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            }
            if (currentPlayIndex < playlistCount - 1) {
                actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            }
        }

        // The session extrapolates the shown position from this position and the speed between
        // updates. This is why whole-second time-pos updates still advance smoothly.
        playbackStateBuilder.setState(
            state,
            position, speed
        )
        playbackStateBuilder.setActions(actions)
        // The active queue item id is the playlist index, so it is -1 before any item is current.
        playbackStateBuilder.setActiveQueueItemId(currentPlayIndex.toLong())
        return playbackStateBuilder.build()
    }

    /**
     * clearBitmap defaults to true, so updateMediaSession(null) drops the cover. The metadata
     * handler passes false to keep the current cover.
     */
    fun updateMediaSession(bitmap: Bitmap?, clearBitmap: Boolean = true) {
        mediaSession?.let {
            it.setMetadata(buildMediaMetadata(bitmap, clearBitmap))
            val playbackState = buildPlaybackState()
            it.isActive = playbackState.state != PlaybackStateCompat.STATE_NONE
            it.setPlaybackState(playbackState)

            refreshNotification(it)
        }
    }

    /**
     * A null cover clears the stored art, so the session falls back to the logo, and the UI
     * receives null.
     */
    private fun dispatchCover(coverBitmap: Bitmap?) {
        updateMediaSession(coverBitmap, clearBitmap = coverBitmap == null)
        audioCoverImageChangeLiveData.postValue(coverBitmap)
    }

    /**
     * Unplugging headphones is treated as a permanent focus loss, which pauses playback. When
     * ignoreAudioFocus is set, this pause is skipped too, because onAudioFocusChange returns
     * early.
     */
    private val becomingNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS, "noisy")
            }
        }
    }
    /**
     * Tracks whether the receiver is registered, so it is never unregistered twice or registered
     * twice.
     */
    private var becomingNoisyReceiverRegistered = false

    /**
     * Holds the request once it has been granted. It is reused by later requests and abandoned in
     * onDestroy.
     */
    private var audioFocusRequest: AudioFocusRequestCompat? = null // 当前的焦点请求
    /**
     * A deferred action that runs on the next focus gain. Transient loss and ducking set it, and
     * permanent loss clears it.
     */
    private var audioFocusRestore: () -> Unit = {} // 恢复操作也在委托中
    private var ignoreAudioFocus = false
    lateinit var audioManager: AudioManager


    /**
     * The order matters here. The session must exist before the first notification is built
     * because buildNotification reads it. The channel must exist and startForeground must be
     * called early to meet the deadline set by startForegroundService.
     */
    override fun onCreate() {
        super.onCreate()

        // 读取ignore_audio_focus设置
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Read once at creation, so toggling the setting takes effect only after the service
        // restarts.
        ignoreAudioFocus = prefs.getBoolean("ignore_audio_focus", false)

        initMediaSession()
        // Show notification as soon as possible
        val notification = buildNotification(mediaSession)
        // Since Android 10 we have to specify the foreground service type when calling startForeground
        val serviceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        } else {
            0
        }
        createNotificationChannel(this)
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, serviceType)
        // Install required files
        Utils.copyAssets(this)

        // Register audio manager
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        addObserver()
        // Init MPV
        val filesDir = filesDir.path
        val cacheDir = cacheDir.path
        // Gives mpv the app's files and cache directories. The assets copied just above are
        // installed before this call.
        MPVManager.initialize(this, filesDir, cacheDir)

        //启动 GlobalMiniPlayerManager的startBind
        GlobalMiniPlayerManager.startBind()
        // Commands broadcast to the player are taken while the service owns mpv.
        MPVReceiver.register(this)
    }

    /**
     * Every start request lands here, including media-button intents forwarded by
     * MediaButtonReceiver. handleIntent dispatches the key to mediaSessionCallback.
     * START_NOT_STICKY means the system does not recreate the service after the process is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        isServiceRunning = true
        if (intent != null && Intent.ACTION_MEDIA_BUTTON == intent.action) {
            mediaSession?.let { session ->
                MediaButtonReceiver.handleIntent(session, intent)
            }
        }

        Log.v(TAG, "BackgroundPlaybackService: starting")
        return START_NOT_STICKY
    }

    /**
     * LifecycleService's onBind must be called so it can dispatch its lifecycle event. The
     * returned binder gives in-process clients direct access to the service.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return binder
    }

    /**
     * super.onDestroy moves the lifecycle to destroyed, which cancels lifecycleScope and any
     * pending playJob. savePosition must run before the stop command, because it reads path,
     * time-pos and duration from mpv. The descriptors are closed only after mpv has stopped using
     * them, and MPVManager.destroy runs last.
     */
    override fun onDestroy() {
        super.onDestroy()
        isServiceRunning = false
        if (becomingNoisyReceiverRegistered) {
            unregisterReceiver(becomingNoisyReceiver)
            becomingNoisyReceiverRegistered = false
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
        Log.v(TAG, "BackgroundPlaybackService: destroy")
        MPVReceiver.unregister(this)
        // Stopping the service (e.g. before opening the settings) leaves the file: keep its position.
        savePosition()
        // Playback ends with the service, also for the mini player that stays bound to it.
        isEndLiveData.value = true
        MPVLib.command(arrayOf("stop"))
        Log.d("Activity","MPVActivity onDestroy")
        closePfds()
        destroyMediaSession()
        audioFocusRequest?.let { AudioManagerCompat.abandonAudioFocusRequest(audioManager, it) }
        audioFocusRequest = null
        removeObserver()
        MPVManager.destroy()
    }
    fun addObserver() {
        MPVManager.addObserver(this)
    }
    fun resolveUri(url: String): String? {
        return when (Uri.parse(url).scheme) {
            "file" -> Uri.parse(url).path
            "smb","webdav" -> StreamingManager.getInstance(MPVApp.appContext).resolveUri(Uri.parse(url).toString())
            "content" -> openContentFd(Uri.parse(url))
            "http", "https", "rtsp", "mms", "mmst", "mmsh", "rtmp", "rtmps", "rtp", "tcp", "udp","lavf" -> Uri.parse(url).toString()

            "data" -> "data://" + Uri.parse(url).schemeSpecificPart
            else -> url
        }
    }
    fun removeObserver() {
        // Stop observing mpv for property changes
        MPVManager.removeObserver(this)
    }

    /**
     * Closes every descriptor kept for mpv and empties the set, so a second call has nothing to
     * close.
     */
    fun closePfds() {
        openPfds.forEach {
            it.close()
        }
        openPfds.clear()
    }

    /**
     * Must be called on the main thread, because it writes LiveData with setValue. Fast path: with
     * updateList set and a current item, choosing an item whose originUrl equals the one already
     * playing only swaps in the new list and index, so playback continues without a reload.
     */
    fun play(playList: List<FileInfo>, index: Int, updateList: Boolean = true) {
        if (updateList) {
            if (currentPlayList.isNotEmpty() && playList[index].originUrl == currentPlayOriginPath) {
                currentPlayList.clear()
                currentPlayList.addAll(playList)
                currentPlayIndex = index
                playListButtonUpdateLiveData.postValue(true)
                return
            }
        }
        // Otherwise a real load starts: the previous job is cancelled, the spinner is shown, the
        // cover is cleared and the end and audio flags are reset. playListNext and playListPrev
        // pass an empty list with updateList false and an index into currentPlayList.
        playJob?.cancel()
        setIsLoading(true)
        dispatchCover(null)
        isEndLiveData.value = false
        _isAudioLiveData.value = null
        playJob = lifecycleScope.launch {
            playMutex.withLock {
                withContext(Dispatchers.IO) {
                    MPVManager.playInBackground(updateList, this@BackgroundPlaybackService, playList, index)
                }
            }
        }
    }

    /**
     * Loading is cleared only after MPV_EVENT_FILE_LOADED has set fileLoaded for the current
     * load. Starting a new load resets the flag, so a late playback restart from the previous file
     * cannot hide the spinner early.
     */
    fun setIsLoading(isLoading: Boolean) {
        if (isLoading) {
            fileLoaded = false
        } else {
            if (!fileLoaded) {
                return
            }
        }
        isLoadingLiveData.value = isLoading
    }

    fun playListNext() {
        LogUtils.log2File("下一个")
        // At the last item this does nothing. For example, with size 3 and index 2, 3 >= 3
        // returns.
        if (currentPlayIndex + 1 >= currentPlayList.size) {
            return
        }
        play(emptyList(), currentPlayIndex + 1, false)
    }

    fun playListPrev() {
        LogUtils.log2File("上一个")
        // At index 0 there is no previous item, so the call returns without changing anything.
        if (currentPlayIndex - 1 < 0) {
            return
        }
        play(emptyList(), currentPlayIndex - 1, false)
    }

    /**
     * Entries are keyed by a hash of the origin URL. A remainder of 5 s or less counts as finished
     * and removes the entry: with a duration of 600 and a position of 597, the remainder is 3, so
     * the entry is removed. If no item is current, the lookup throws, and every exception is
     * caught and recorded to Crashlytics instead of escaping onDestroy.
     */
    fun savePosition() {
        if (!shouldSavePosition) return
        try {
            // A null path means mpv has nothing loaded, so there is nothing to save.
            MPVLib.getPropertyString("path") ?: return
            val timePos = MPVLib.getPropertyDouble("time-pos") // 当前播放位置（单位：秒）
            val mediaDuration = MPVLib.getPropertyDouble("duration") // 媒体文件总时长（单位：秒）
            val md5 = CommonUtils.urlToHash(currentPlayOriginPath)
            if (mediaDuration != null && timePos != null) {
                val remain = mediaDuration - timePos
                if (remain <= 5.0) {
                    WatchLaterUtils.removePosition(MPVApp.appContext, md5)
                } else {
                    WatchLaterUtils.savePosition(
                        MPVApp.appContext, md5,
                        getCurrentPlayFileInfo(),
                        timePos, mediaDuration
                    )
                }
            }
            // A content URI is passed as it is, because resolveUri would open another descriptor
            // and add it to openPfds.
            val playablePath = if (currentPlayOriginPath.startsWith("content://")) {
                currentPlayOriginPath
            } else {
                resolveUri(currentPlayOriginPath)
            }
            if (playablePath != null && timePos != null) {
                val thumbnailDir = File(MPVApp.appContext.filesDir, "thumbnails")
                if (!thumbnailDir.exists()) thumbnailDir.mkdirs()

                // The thumbnail is named after the same hash that keys the saved position.
                val screenshotFile = File(thumbnailDir, "$md5.png")

                val uri =
                    if (playablePath.startsWith("/")) Uri.fromFile(File(playablePath)) else Uri.parse(playablePath)
                ThumbnailGenerator.generate(
                    uri,
                    timePos.toLong(),
                    screenshotFile,
                    null,
                    currentPlayOriginPath
                )
            }
        }catch (e:Exception){
            e.printStackTrace()
            Firebase.crashlytics.recordException(e)
        }
    }

    /**
     * Returns seconds to resume from. A stored value of zero or below, or a disabled preference,
     * gives 0.0, which means start from the beginning.
     */
    fun loadPosition(): Double {
        if (shouldSavePosition) {
            val md5 = CommonUtils.urlToHash(currentPlayOriginPath)
            val position = WatchLaterUtils.loadPosition(MPVApp.appContext, md5)
            return if (position > 0) position else 0.0
        }
        return 0.0
    }

    /**
     * Builds a fresh map with audio, video and sub lists on each call, lets MPVManager fill it,
     * and posts the whole map.
     */
    fun loadTracks(context: Context) {
        val tracks = mapOf<String, MutableList<MPVView.Track>>("audio" to mutableListOf(), "video" to mutableListOf(), "sub" to mutableListOf())
        MPVManager.loadTracks(context, tracks)
        tracksLiveData.postValue(tracks)
    }

    /**
     * Pausing drops the noisy receiver but keeps audio focus, which is abandoned only in
     * onDestroy. Resuming registers the receiver and requests focus. When focus is granted, a gain
     * event runs any pending restore. When focus is denied, playback is forced back into pause.
     * The request is made even when ignoreAudioFocus is set.
     */
    fun onAudioChange(paused: Boolean) {
        if (paused) {
            if (becomingNoisyReceiverRegistered) {
                unregisterReceiver(becomingNoisyReceiver)
            }
            becomingNoisyReceiverRegistered = false
        } else {
            if (!becomingNoisyReceiverRegistered) {
                registerReceiver(becomingNoisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            }
            becomingNoisyReceiverRegistered = true
            if (requestAudioFocus()) {
                onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN, "request")
            } else {
                Log.w(TAG, "Audio focus request failed, staying paused")
                MPVManager.paused = true
            }
        }
    }

    /**
     * With ignoreAudioFocus set, every change is logged and otherwise ignored.
     */
    private fun onAudioFocusChange(focusChange: Int, caller: String) {
        Log.v(TAG, "Audio focus changed: $focusChange ($caller)")

        // 检查是否应该忽略音频焦点变化
        if (ignoreAudioFocus) {
            return
        }

        when (focusChange) {
            // On gain, the pending restore runs once and is then replaced by a no-op, so a later
            // gain does not repeat it.
            AudioManager.AUDIOFOCUS_GAIN -> {
                this.audioFocusRestore()
                this.audioFocusRestore = {}
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                this.audioFocusRestore = {}
                MPVManager.paused = true
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // The restore resumes only if playback was running before the loss, so a user
                // pause is kept. A pending restore (a ducked volume) still runs first.
                val wasPlayerPaused = MPVManager.paused ?: false
                // Example: a duck halves the volume, and then a call causes a transient loss. When
                // focus returns, the volume is doubled first and only then is playback resumed.
                val pendingRestore = this.audioFocusRestore
                MPVManager.paused = true;
                this.audioFocusRestore = {
                    pendingRestore()
                    if (!wasPlayerPaused) MPVManager.paused = false
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Example: a volume of 80 becomes 40 while ducked, and the restore doubles it back
                // to 80 on gain.
                MPVLib.command(arrayOf("multiply", "volume", AUDIO_FOCUS_DUCKING.toString()))
                this.audioFocusRestore = {
                    MPVLib.command(arrayOf("multiply", "volume", (1 / AUDIO_FOCUS_DUCKING).toString()))
                }
            }
        }
    }

    /**
     * The request is stored only when it is granted, so a denied request is rebuilt on the next
     * call. The listener routes system focus changes into onAudioFocusChange.
     */
    fun requestAudioFocus(): Boolean {
        val focus = this.audioFocusRequest ?: AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN).run {
            setAudioAttributes(AudioAttributesCompat.Builder().run {
                setUsage(AudioAttributesCompat.USAGE_MEDIA)
                setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                build()
            })

            setOnAudioFocusChangeListener {
                onAudioFocusChange(it, "callback")
            }
            build()
        }

        return if (AudioManagerCompat.requestAudioFocus(audioManager, focus) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.audioFocusRequest = focus
            true
        } else {
            false
        }
    }

    /**
     * Same as updateMediaSession but leaves the metadata untouched. The time-pos, duration, speed,
     * pause and cache handlers use this lighter path.
     */
    fun updateMediaSessionPlaybackState() {
        val mediaSession = mediaSession
        if (mediaSession != null) {
            val playbackState = buildPlaybackState()
            mediaSession.isActive = playbackState.state != PlaybackStateCompat.STATE_NONE
            mediaSession.setPlaybackState(playbackState)

            refreshNotification(mediaSession)
        }
    }

    /**
     * Examples: artist "A" with album "B" gives "A / B"; artist only gives "A"; album only gives
     * "B"; neither gives an empty string.
     */
    fun formatArtistAlbum(metaInfo: MetaInfo): String {
        val noArtist = metaInfo.artist.isNullOrEmpty()
        val noAlbum  = metaInfo.album.isNullOrEmpty()
        return if (!noArtist && !noAlbum) {
            "${metaInfo.artist} / ${metaInfo.album}"
        } else if (!noArtist) metaInfo.artist!!
        else if (!noAlbum) metaInfo.album!!
        else ""
    }

    /**
     * Marks the session inactive before releasing it. Clearing the field afterwards makes later
     * session updates skip their work.
     */
    fun destroyMediaSession() {
        mediaSession?.let {
            it.isActive = false
            it.release()
        }
        mediaSession = null
    }

    /**
     * The name table only feeds the logs. Only shutdown, start-file, file-loaded, end-file and
     * playback-restart change any state.
     */
    override fun event(eventId: Int) {
        val eventName: String = when (eventId) {
            MPVLib.MpvEvent.MPV_EVENT_SHUTDOWN -> "MPV_EVENT_SHUTDOWN"
            MPVLib.MpvEvent.MPV_EVENT_START_FILE -> "MPV_EVENT_START_FILE"
            MPVLib.MpvEvent.MPV_EVENT_END_FILE -> "MPV_EVENT_END_FILE"
            MPVLib.MpvEvent.MPV_EVENT_IDLE -> "MPV_EVENT_IDLE"
            MPVLib.MpvEvent.MPV_EVENT_PLAYBACK_RESTART -> "MPV_EVENT_PLAYBACK_RESTART"
            MPVLib.MpvEvent.MPV_EVENT_FILE_LOADED -> "MPV_EVENT_FILE_LOADED"
            MPVLib.MpvEvent.MPV_EVENT_NONE -> "MPV_EVENT_NONE"
            MPVLib.MpvEvent.MPV_EVENT_LOG_MESSAGE -> "MPV_EVENT_LOG_MESSAGE"
            MPVLib.MpvEvent.MPV_EVENT_GET_PROPERTY_REPLY -> "MPV_EVENT_GET_PROPERTY_REPLY"
            MPVLib.MpvEvent.MPV_EVENT_SET_PROPERTY_REPLY -> "MPV_EVENT_SET_PROPERTY_REPLY"
            MPVLib.MpvEvent.MPV_EVENT_COMMAND_REPLY -> "MPV_EVENT_COMMAND_REPLY"
            MPVLib.MpvEvent.MPV_EVENT_CLIENT_MESSAGE -> "MPV_EVENT_CLIENT_MESSAGE"
            MPVLib.MpvEvent.MPV_EVENT_VIDEO_RECONFIG -> "MPV_EVENT_VIDEO_RECONFIG"
            MPVLib.MpvEvent.MPV_EVENT_AUDIO_RECONFIG -> "MPV_EVENT_AUDIO_RECONFIG"
            MPVLib.MpvEvent.MPV_EVENT_SEEK -> "MPV_EVENT_SEEK"
            MPVLib.MpvEvent.MPV_EVENT_PROPERTY_CHANGE -> "MPV_EVENT_PROPERTY_CHANGE"
            MPVLib.MpvEvent.MPV_EVENT_QUEUE_OVERFLOW -> "MPV_EVENT_QUEUE_OVERFLOW"
            MPVLib.MpvEvent.MPV_EVENT_HOOK -> "MPV_EVENT_HOOK"
            MPVLib.MpvEvent.MPV_EVENT_TICK -> "MPV_EVENT_TICK"
            else -> "Unknown event"
        }
        LogUtils.log("Event: $eventName", "event")
        LogUtils.log2File("Event: $eventName")
        when (eventId) {
            MPVLib.MpvEvent.MPV_EVENT_SHUTDOWN -> {
                eventShutdownLiveData.postValue(true)
            }

            MPVLib.MpvEvent.MPV_EVENT_START_FILE -> {
                eventStartFileLiveData.postValue(true)
            }

            MPVLib.MpvEvent.MPV_EVENT_FILE_LOADED -> {
                // Setting this lets the setIsLoading(false) call from the next playback restart
                // hide the spinner.
                fileLoaded = true
            }

            MPVLib.MpvEvent.MPV_EVENT_END_FILE -> {
                eventEndFileLiveData.postValue(true)
            }

            MPVLib.MpvEvent.MPV_EVENT_PLAYBACK_RESTART -> {
                eventPlaybackRestartLiveData.postValue(true) // 播放重启
                // Posted to the main thread, because setIsLoading writes LiveData with setValue.
                uiHandler.post {
                    setIsLoading(false)
                }
            }
        }
    }

    override fun eventProperty(property: String) {
        when (property) {
            "time-pos", "loop-playlist", "loop-file" -> {}
            "hwdec-current" -> hwdecCurrentLiveData.postValue(true)
            "metadata" -> {
                // Reads the Artist and Album keys from mpv's metadata. The posted refresh then
                // rebuilds the session metadata and keeps the current cover by passing false.
                metaUpdateLiveData.postValue(
                    MetaInfo(
                        MPVLib.getPropertyString("metadata/by-key/Artist"),
                        MPVLib.getPropertyString("metadata/by-key/Album")
                    )
                )
                uiHandler.post {
                    updateMediaSession(null, false)
                }
            }
            "current-tracks/video/image" -> currentTracksVideoImageLiveData.postValue(true)
            "track-list" -> trackListLiveData.postValue(true)
        }
    }

    override fun eventProperty(property: String, value: Double) {
        when (property) {
            "duration/full" -> {
                // mpv reports seconds, the media session works in milliseconds
                duration = ceil(value * 1000.0).coerceAtLeast(0.0).toLong()
                durationFullLiveData.postValue(value)
                updateMediaSessionPlaybackState()
            }
            "video-params/aspect", "video-params/rotate" -> {
                videoParamsAspectOrVideoParamsRotateLiveData.postValue(value)
            }
        }
    }

    override fun eventProperty(property: String, value: Long) {
        when (property) {
            "time-pos" -> {
                // time-pos arrives here as whole seconds, so 42 becomes 42000 ms. The session
                // extrapolates between these one-second steps.
                position = value * 1000
                timePosLiveData.postValue(value)
                updateMediaSessionPlaybackState()
            }
            "playlist-count", "playlist-pos" -> {
                playListPosOrPlayListCountLiveData.postValue(value)
            }
            "dwidth" -> {
                videoWidth = value.toInt()
                videoWidthLiveData.postValue(videoWidth)
            }
            "dheight" -> {
                videoHeight = value.toInt()
                videoHeightLiveData.postValue(videoHeight)
            }
        }
    }

    override fun eventProperty(property: String, value: String) {
        when (property) {
            "media-title" -> {}
            "speed" -> {
                // mpv sends the speed as text, for example "1.500000" becomes 1.5, which
                // buildPlaybackState uses for extrapolation.
                speed = value.toFloat()
                speedLiveData.postValue(value)
                updateMediaSessionPlaybackState()
            }
        }
    }

    override fun eventProperty(property: String, value: Boolean) {
        when (property) {
            "pause" -> {
                pause = value
                updateMediaSessionPlaybackState()
                pauseLiveData.postValue(value)
                // A pause while eof-reached is true means the file ended. With single-file loop
                // on, the file restarts from 0. Otherwise the next item plays if there is one, and
                // after the last item finish() stops the service.
                if (pause) {
                    if (MPVLib.getPropertyBoolean("eof-reached") ?: false) {
                        // Single-file loop: restart from the beginning
                        if (loopOneLiveData.value == true) {
                            MPVManager.paused = true
                            MPVManager.timePos = 0.0
                            MPVManager.paused = false
                            return
                        }
                        // Advance to the next playlist entry if there is one
                        if (currentPlayList.isNotEmpty()) {
                            if (currentPlayIndex != currentPlayList.size - 1) {
                                MPVManager.paused = true
                                uiHandler.post {
                                    // Posted to the main thread, because play writes LiveData with
                                    // setValue.
                                    playListNext()
                                }
                                return
                            }
                        }
                        finish()
                    }
                }
            }
            "paused-for-cache" -> {
                val oldCachePause = cachePause
                cachePause = value
                pausedForCacheLiveData.postValue(value)
                // Only an actual change rebuilds the state, since STATE_BUFFERING depends on this
                // flag alone.
                if (oldCachePause != cachePause) {
                    updateMediaSessionPlaybackState()
                }
            }
            "shuffle" -> {}
        }
    }

    fun openContentFd(uri: Uri): String? {
        val resolver = MPVApp.appContext.contentResolver
        LogUtils.log("Resolving content URI: $uri")
        val fd = try {
            resolver.openFileDescriptor(uri, "r")!!
        } catch (e: Exception) {
            LogUtils.log("Failed to open content fd: $e")
            return null
        }
        // See if we skip the indirection and read the real file directly
        val path = Utils.findRealPath(fd.fd)

        if (path != null) {
            LogUtils.log("Found real file path: $path")
            fd.close()
            return path
        }

        // Else, pass the fd to mpv
        openPfds.add(fd)
        return "fd://${fd.fd}"
    }

    /**
     * Indexes currentPlayList directly, so it is only valid while currentPlayIndex points into the
     * list.
     */
    val currentPlayOriginPath
        get() = currentPlayList[currentPlayIndex].originUrl
    /**
     * Loads the cover scaled to 512x512 and hands it to dispatchCover. On failure, audio uses the
     * cover chosen in preferences and video uses preset_cover_1. onLoadCleared does nothing,
     * because the bitmap has already been handed on.
     */
    fun loadMediaCoverImage(url: String, isAudio: Boolean) {
        Glide.with(this)
            .asBitmap()
            .load(url)
            .override(512, 512)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if(isAudio){
                        val defaultCover = PreferenceManager.getDefaultSharedPreferences(MPVApp.appContext).getString("audio_default_cover","preset_cover_1") ?: "preset_cover_1"
                        loadDefaultCover(defaultCover, true)
                    }else{
                        loadDefaultCover("", false)
                    }
                }
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    dispatchCover(resource)
                }
            })
    }

    fun getCurrentPlayFileInfo(): FileInfo = currentPlayList[currentPlayIndex]

    val playlistCount: Int get() {return currentPlayList.size}
    /**
     * Truncates, so 42999 ms gives 42.
     */
    val positionSec get() = (position / 1000).toInt()
    /**
     * Rounds, so 12346 ms gives 12 and 12500 ms gives 13.
     */
    val durationSec get() = (duration / 1000f).roundToInt()

    /**
     * For video, any coverImage value is ignored and preset_cover_1 is loaded. For audio, a preset
     * name loads that preset, and an unknown preset name falls back to preset 1.
     */
    private fun loadDefaultCover(coverImage: String, isAudio: Boolean) {
        if(!isAudio){
            Glide.with(MPVApp.appContext)
                .asBitmap()
                .load(R.drawable.preset_cover_1)
                .override(512, 512)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        dispatchCover(resource)
                    }
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        dispatchCover(null)
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            return
        }
        // 根据封面类型加载不同资源
        if (coverImage.startsWith("preset_cover_")) {
            // 加载预设封面
            val drawableId = when(coverImage) {
                "preset_cover_1" -> R.drawable.preset_cover_1
                "preset_cover_2" -> R.drawable.preset_cover_2
                "preset_cover_3" -> R.drawable.preset_cover_3
                "preset_cover_4" -> R.drawable.preset_cover_4
                "preset_cover_5" -> R.drawable.preset_cover_5
                else -> R.drawable.preset_cover_1
            }

            Glide.with(MPVApp.appContext)
                .asBitmap()
                .load(drawableId)
                .override(512, 512)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        dispatchCover(resource)
                    }
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // 如果加载失败，尝试加载默认预设封面
                        val defaultCoverBitmap = getDefaultCoverBitmap(MPVApp.appContext, "preset_cover_1")
                        dispatchCover(defaultCoverBitmap)
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        } else {
            // 加载自定义封面
            val coverFile = File(coverImage)
            if (coverFile.exists()) {
                Glide.with(MPVApp.appContext)
                    .asBitmap()
                    .load(coverFile)
                    .signature(ObjectKey(coverFile.lastModified().toString()))
                    .override(512, 512)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            dispatchCover(resource)
                        }
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // 如果加载失败，尝试加载默认预设封面
                            loadDefaultCover("preset_cover_1", true)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            } else {
                // 如果自定义封面文件不存在，尝试加载默认预设封面
                loadDefaultCover("preset_cover_1", true)
            }
        }
    }

    /**
     * 获取默认封面的Bitmap
     */
    private fun getDefaultCoverBitmap(context: Context, coverImage: String): Bitmap {
        return try {
            // 根据封面类型加载不同资源
            if (coverImage.startsWith("preset_cover_")) {
                // 从预设封面加载
                val drawableId = when(coverImage) {
                    "preset_cover_1" -> R.drawable.preset_cover_1
                    "preset_cover_2" -> R.drawable.preset_cover_2
                    "preset_cover_3" -> R.drawable.preset_cover_3
                    "preset_cover_4" -> R.drawable.preset_cover_4
                    "preset_cover_5" -> R.drawable.preset_cover_5
                    else -> R.drawable.preset_cover_1
                }
                requireNotNull(ContextCompat.getDrawable(context, drawableId)).toBitmap(512, 512)
            } else {
                // 从自定义封面加载
                val coverFile = File(coverImage)
                if (coverFile.exists()) {
                    BitmapFactory.decodeFile(coverImage) ?: requireNotNull(ContextCompat.getDrawable(context, R.drawable.preset_cover_1)).toBitmap(512, 512)
                } else {
                    requireNotNull(ContextCompat.getDrawable(context, R.drawable.preset_cover_1)).toBitmap(512, 512)
                }
            }
        } catch (e: Exception) {
            // 如果出错，使用默认的预设封面
            requireNotNull(ContextCompat.getDrawable(context, R.drawable.preset_cover_1)).toBitmap(512, 512)
        }
    }

    /**
     * Each call moves one step: 0 sets point A at the current time, 1 sets point B, and 2 clears
     * both. For example, A at 12.0 and B at 30.5 makes mpv loop that span. A reset clears both
     * points from any state.
     */
    fun cycleABRepeat(isReset: Boolean) {
        if (isReset) {
            MPVLib.setPropertyString("ab-loop-a", "no")
            MPVLib.setPropertyString("ab-loop-b", "no")
            loopABLiveData.postValue(0)
        } else {
            when (loopABLiveData.value) {
                null, 0 -> {
                    MPVLib.setPropertyDouble("ab-loop-a", MPVManager.timePos ?: 0.0)
                    loopABLiveData.postValue(1)
                }
                1 -> {
                    MPVLib.setPropertyDouble("ab-loop-b", MPVManager.timePos ?: 0.0)
                    loopABLiveData.postValue(2)
                }
                2 -> {
                    MPVLib.setPropertyString("ab-loop-a", "no")
                    MPVLib.setPropertyString("ab-loop-b", "no")
                    loopABLiveData.postValue(0)
                }
            }
        }
    }

    /**
     * Toggles single-file looping, which the pause handler checks when the end of the file is
     * reached.
     */
    fun cycleLoopOne(reset: Boolean) {
        if (reset) {
            loopOneLiveData.postValue(false)
        } else {
            loopOneLiveData.postValue(loopOneLiveData.value != true)
        }
    }

    /**
     * stopService leads to onDestroy, which saves the position and stops mpv.
     */
    fun finish() {
        isEndLiveData.postValue(true)
        stopService(this)
    }

    /**
     * Every mode sets all six properties, so switching away from ORIGINAL undoes its zoom and its
     * unscaled setting. onComplete runs synchronously on the caller's thread.
     */
    fun setAspectRatio(mode: AspectRatioMode, windowWidth: Int, windowHeight: Int, onComplete: () -> Unit) {
        when (mode) {
            AspectRatioMode.FIT -> {
                // 适应屏幕：保持原始比例，完整显示，可能黑边
                MPVLib.setPropertyString("video-aspect-override", "-1")
                MPVLib.setPropertyString("panscan", "0")
                MPVLib.setPropertyString("video-scale-x", "1")
                MPVLib.setPropertyString("video-scale-y", "1")
                MPVLib.setPropertyString("video-zoom", "0")
                MPVLib.setPropertyString("video-unscaled", "no")
            }
            AspectRatioMode.CROP -> {
                // 裁减画面：保持比例，填满屏幕，可能裁剪
                MPVLib.setPropertyString("video-aspect-override", "-1")
                MPVLib.setPropertyString("panscan", "1")
                MPVLib.setPropertyString("video-scale-x", "1")
                MPVLib.setPropertyString("video-scale-y", "1")
                MPVLib.setPropertyString("video-zoom", "0")
                MPVLib.setPropertyString("video-unscaled", "no")
            }
            AspectRatioMode.STRETCH -> {
                // 裁面拉升：填满屏幕，可能变形
                val containerRatio = windowWidth.toFloat() / windowHeight.toFloat()
                // Forces the window's ratio onto the video. For example, a 2400x1080 window gives
                // 2.2222.
                MPVLib.setPropertyString("video-aspect-override", containerRatio.toString())
                MPVLib.setPropertyString("panscan", "0")
                MPVLib.setPropertyString("video-scale-x", "1")
                MPVLib.setPropertyString("video-scale-y", "1")
                MPVLib.setPropertyString("video-zoom", "0")
                MPVLib.setPropertyString("video-unscaled", "no")
            }
            AspectRatioMode.ORIGINAL -> {
                // 原始比例：使用视频原始尺寸，不缩放
                MPVLib.setPropertyString("video-aspect-override", "-1")
                MPVLib.setPropertyString("panscan", "0")

                // 获取视频原始尺寸
                val videoWidth = MPVLib.getPropertyInt("dwidth") ?: return
                val videoHeight = MPVLib.getPropertyInt("dheight") ?: return

                // 计算需要的缩放比例以适应容器
                // 如果视频尺寸小于容器，直接使用原始尺寸
                // 如果视频尺寸大于容器，需要缩小
                val scaleFactor = if (videoWidth <= windowWidth && videoHeight <= windowHeight) {
                    1.0f  // 原始尺寸
                } else {
                    minOf(windowWidth.toFloat() / videoWidth, windowHeight.toFloat() / videoHeight)  // 缩小以适应
                }

                // 计算对应的 zoom 值
                val zoom = kotlin.math.ln(scaleFactor.toDouble()) / kotlin.math.ln(2.0)
                MPVLib.setPropertyString("video-scale-x", "1")
                MPVLib.setPropertyString("video-scale-y", "1")
                MPVLib.setPropertyDouble("video-zoom", zoom)
                MPVLib.setPropertyString("video-unscaled", "yes")
            }
        }

        val modeName = when (mode) {
            AspectRatioMode.FIT -> getString(R.string.aspect_ratio_fit)
            AspectRatioMode.CROP -> getString(R.string.aspect_ratio_crop)
            AspectRatioMode.STRETCH -> getString(R.string.aspect_ratio_stretch)
            AspectRatioMode.ORIGINAL -> getString(R.string.aspect_ratio_original)
        }
        // The mode is posted only after the properties have been applied, and the toast shows the
        // localized mode name.
        currentAspectRatioModeLiveData.postValue(mode)
        ToastUtils.showToast(modeName)
        onComplete()
    }


    /**
     * Returns the service instance itself, so bound clients in the same process call its methods
     * and observe its LiveData directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): BackgroundPlaybackService = this@BackgroundPlaybackService
    }
}

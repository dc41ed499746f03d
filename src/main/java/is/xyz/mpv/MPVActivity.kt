/*
 * onCreate either reads a play list from the intent or, when resuming or recreated, relies on the
 * list already in the service. It then wires touch and controls and starts and binds the service.
 * Only when the binding arrives does attachService build the managers and pan-zoom handler around
 * the service and subscribe to its LiveData. Until then the nullable service field makes service
 * taps do nothing. One main-thread handler times the fading of the controls, the unlock button and
 * the gesture text. While locked, touches on the video only bring back the unlock button.
 */
package `is`.xyz.mpv

import android.app.PictureInPictureParams
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import androidx.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.slider.Slider
import `is`.xyz.mpv.adapter.DialogListAdapter
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.PlayerBinding
import `is`.xyz.mpv.gestures.MpvPanZoomHandler
import `is`.xyz.mpv.gestures.PanZoomHandler
import `is`.xyz.mpv.manager.AudioTrackManager
import `is`.xyz.mpv.manager.EqualizerManager
import `is`.xyz.mpv.manager.LoopManager
import `is`.xyz.mpv.manager.NightModeManager
import `is`.xyz.mpv.manager.PlayerManager
import `is`.xyz.mpv.manager.RatioManager
import `is`.xyz.mpv.manager.SubTitleManager
import `is`.xyz.mpv.manager.VideoParamManager
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.utils.DialogUtils
import `is`.xyz.mpv.utils.PlayUtils
import java.io.File
import java.util.Locale
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The player screen. It starts and binds BackgroundPlaybackService, which owns mpv and the play
 * list, hands it the list from the intent (or re-attaches with "resume"), and keeps its views in
 * step with the service's LiveData. Back stops playback; the background button leaves it running
 * behind the mini player.
 */
class MPVActivity : BaseActivity<PlayerBinding>(), TouchGestures.Listener {
    data class TrackData(val trackId: Int, val type: String)

    enum class AspectRatioMode { FIT, CROP, STRETCH, ORIGINAL }

    override val bindingGet: (LayoutInflater) -> PlayerBinding = PlayerBindingInflater
    override val fullScreen = true

    /**
     * Null until onServiceConnected and again after a disconnect; callers use it through ?. for
     * that reason.
     */
    private var service: BackgroundPlaybackService? = null
    /**
     * Filled by readPlayList. It is only used when not resuming, because a resume takes the list
     * already in the service.
     */
    private var playList: List<FileInfo> = emptyList()
    private var playIndex = 0
    private var resume = false

    /**
     * Set in onCreate just before bindService, so onDestroy treats its initialization as proof
     * that the service was bound.
     */
    private lateinit var gestures: TouchGestures
    private var panZoomHandler: PanZoomHandler? = null
    /**
     * The managers are created in attachService because each needs the service.
     */
    private lateinit var playerManager: PlayerManager
    private lateinit var audioTrackManager: AudioTrackManager
    private lateinit var subTitleManager: SubTitleManager
    private lateinit var equalizerManager: EqualizerManager
    private lateinit var ratioManager: RatioManager

    /**
     * One handler holds every delayed fade, so onDestroy can drop them all with one call.
     */
    private val fadeHandler = Handler(Looper.getMainLooper())
    private val fadeRunnable = ControlsFadeRunnable(this)
    private val unlockButtonFadeRunnable = UnlockButtonFadeRunnable(this)
    private val gestureTextFade = Runnable { binding.gestureTextView.animate().alpha(0f).setDuration(500L) }
    /**
     * While true, mpv's time updates don't move the slider under the user's finger.
     */
    private var userIsSeeking = false
    private var locked = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            attachService((binder as BackgroundPlaybackService.LocalBinder).getService())
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen awake for as long as this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // A recreated screen finds its list already playing in the service.
        resume = intent.getBooleanExtra("resume", false) || savedInstanceState != null
        // A missing list, or an index outside it, closes the screen. The return comes before
        // gestures is set, so onDestroy then skips unbindService.
        if (!resume && !readPlayList(intent)) {
            finish()
            return
        }

        binding.player.holder.addCallback(binding.player)
        gestures = TouchGestures(this, this)
        binding.videoContainer.setSurfaceView(binding.player)
        binding.videoContainer.setGesture(gestures)
        // While locked, every touch is consumed, and only a finger going down shows the unlock
        // button.
        binding.videoContainer.setOnTouchListener { v, e ->
            if (locked) {
                if (e.actionMasked == MotionEvent.ACTION_DOWN) showUnlockButton()
                true
            } else gestures.onTouchEvent(v, e)
        }
        // Any resize, such as rotation, recomputes the fitted video size.
        binding.videoContainer.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateVideoMetrics() }
        bindControls()

        // Started as well as bound, so the service outlives this screen's unbind when the
        // background button finishes it.
        BackgroundPlaybackService.startService(this)
        bindService(Intent(this, BackgroundPlaybackService::class.java), connection, Context.BIND_AUTO_CREATE)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back closes an open side panel first, and only a second back leaves the player.
                if (binding.drawerLayout.isDrawerOpen(GravityCompat.END))
                    binding.drawerLayout.closeDrawer(GravityCompat.END)
                else
                    exitPlayer()
            }
        })
        // Controls start visible, and this also schedules their first fade.
        showControls()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later getIntent calls return this newest intent.
        setIntent(intent)
        // "resume" only brings this screen back; a new list replaces the playing one.
        if (!intent.getBooleanExtra("resume", false) && readPlayList(intent))
            // Before binding, service is null and nothing is sent here; unless resuming,
            // attachService later hands over the updated playList.
            service?.play(playList, playIndex)
    }

    override fun onDestroy() {
        // Pending fades would otherwise run against a destroyed screen.
        fadeHandler.removeCallbacksAndMessages(null)
        if (::gestures.isInitialized) unbindService(connection)
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    private fun readPlayList(intent: Intent): Boolean {
        // The deprecated overload is used here, hence the suppression on this method.
        val list = intent.getParcelableArrayListExtra<FileInfo>(PlayUtils.EXTRA_PLAY_LIST) ?: return false
        val index = intent.getIntExtra(PlayUtils.EXTRA_CURRENT_PLAY_INDEX, 0)
        if (index !in list.indices) return false
        playList = list
        playIndex = index
        return true
    }

    private fun attachService(s: BackgroundPlaybackService) {
        // A resume with an empty service list would show nothing, so the service is stopped and
        // the screen closes.
        if (resume && s.currentPlayList.isEmpty()) {
            // Nothing is playing any more to resume.
            BackgroundPlaybackService.stopService(this)
            finish()
            return
        }
        service = s
        if (resume) {
            binding.player.setIsResume(true)
            binding.player.serviceConnectedByResume(s)
        } else {
            binding.player.serviceConnected(s, playList, playIndex)
        }

        // Without a choice from the orientation button, auto_rotation off keeps the current one.
        requestedOrientation = s.manualOrientation ?: if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("auto_rotation", true)) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_LOCKED
        playerManager = PlayerManager(this, s)
        audioTrackManager = AudioTrackManager(this, binding, playerManager, s).also { it.bindListener() }
        subTitleManager = SubTitleManager(this, binding, playerManager, s).also { it.bindListener() }
        equalizerManager = EqualizerManager(this, binding, playerManager).also { it.bindListener() }
        LoopManager(binding, s).bindListener()
        NightModeManager(this, binding, playerManager, s).also { it.bindListener(); it.restoreState() }
        ratioManager = RatioManager(this, s)
        VideoParamManager(this, binding, playerManager).bindListener()
        // fadeGestureText is passed so the handler can show and fade zoom text. On resume the
        // handler takes its zoom and pan back from the service.
        panZoomHandler = MpvPanZoomHandler(this, binding, gestures, s, ::fadeGestureText).also {
            gestures.panZoomHandler = it
            if (resume) it.restoreState(s)
        }

        observeService(s)
        // Tracks load after the observers exist, so their results reach the views.
        s.loadTracks(this)
    }

    private fun observeService(s: BackgroundPlaybackService) {
        s.fileNameLiveData.observe(this) {
            binding.fileNameTextView.text = it
            binding.audioTitleTextView.text = it
        }
        s.pauseLiveData.observe(this) { paused ->
            paused ?: return@observe
            binding.playBtn.setIconResource(if (paused) R.drawable.ic_play_arrow_black_24dp else R.drawable.ic_pause_black_24dp)
            s.onAudioChange(paused)
        }
        s.durationFullLiveData.observe(this) { duration ->
            val seconds = duration ?: 0.0
            // Example: 125.3 s gives a maximum of 126. A null or zero duration gives 1, so the
            // slider range never collapses.
            val max = ceil(seconds).toFloat().coerceAtLeast(1f)
            // The value is lowered before valueTo, so it never lies beyond the new range when a
            // shorter file follows a longer one.
            binding.playbackSeekbar.value = binding.playbackSeekbar.value.coerceAtMost(max)
            binding.playbackSeekbar.valueTo = max
            binding.playbackDurationTxt.text = prettyTime(seconds.toLong())
        }
        s.timePosLiveData.observe(this) { pos ->
            pos ?: return@observe
            if (!userIsSeeking) {
                // Clamped because a reported position can run slightly past a stale duration.
                binding.playbackSeekbar.value = pos.toFloat().coerceIn(binding.playbackSeekbar.valueFrom, binding.playbackSeekbar.valueTo)
                binding.playbackPositionTxt.text = prettyTime(pos)
            }
        }
        // Shown while a file loads and while mpv waits for its cache (buffering).
        val loading = { _: Boolean? ->
            val shown = s.isLoadingLiveData.value == true || s.pausedForCacheLiveData.value == true
            binding.loadingView.visibility = if (shown) View.VISIBLE else View.GONE
        }
        s.isLoadingLiveData.observe(this, loading)
        s.pausedForCacheLiveData.observe(this, loading)
        s.playListButtonUpdateLiveData.observe(this) { updatePlayList() }
        // When the service reports the end, the screen closes.
        s.isEndLiveData.observe(this) { if (it) finish() }
        s.trackListLiveData.observe(this) { if (it == true) s.loadTracks(this) }
        s.isAudioLiveData.observe(this) { audio ->
            val visibility = if (audio == true) View.VISIBLE else View.GONE
            binding.audioTrackInfo.visibility = visibility
            binding.audioBackgroundBlurView.visibility = visibility
        }
        s.audioCoverImageChangeLiveData.observe(this) { cover ->
            binding.audioCoverView.setImageBitmap(cover)
            Glide.with(this).load(cover)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                .into(binding.audioBackgroundBlurView)
        }
        s.metaUpdateLiveData.observe(this) { meta ->
            binding.audioArtistTextView.text = meta?.let { s.formatArtistAlbum(it) } ?: ""
        }
        s.loopABLiveData.observe(this) {
            // State 1 shows ": A", 2 shows ": ON", and any other value the bare label.
            binding.abBtn.text = getString(R.string.player_ab_loop) + when (it) { 1 -> ": A"; 2 -> ": ON"; else -> "" }
        }
        s.loopOneLiveData.observe(this) { binding.repeatBtn.text = getString(R.string.player_repeat) + if (it) ": ON" else "" }
        s.hwdecCurrentLiveData.observe(this) {
            // The observed value is not used; the property is read directly, and an empty value or
            // "no" means software decoding.
            val hwdec = MPVLib.getPropertyString("hwdec-current")
            binding.cycleDecoderBtn.text = if (hwdec.isNullOrEmpty() || hwdec == "no") "SW" else "HW"
        }
        s.speedLiveData.observe(this) { speed ->
            speed?.toDoubleOrNull()?.let { binding.cycleSpeedBtn.text = String.format(Locale.US, "%.2fx", it) }
        }
        s.videoWidthLiveData.observe(this) { updateVideoMetrics() }
        s.videoHeightLiveData.observe(this) { updateVideoMetrics() }
        s.resetTransformLiveData.observe(this) {
            if (it != true) return@observe
            // Consumed, so a screen that attaches later keeps the restored zoom.
            s.resetTransformLiveData.value = null
            panZoomHandler?.reset()
            binding.videoContainer.resetTransform()
        }
    }

    private fun bindControls() {
        binding.playBtn.setOnClickListener { MPVManager.cyclePause() }
        binding.prevBtn.setOnClickListener { service?.playListPrev() }
        binding.nextBtn.setOnClickListener { service?.playListNext() }
        binding.backBtn.setOnClickListener { exitPlayer() }
        // Unlike back, this only finishes the screen, so the started service goes on playing.
        binding.backgroundBtn.setOnClickListener { finish() }
        binding.aspectRatioBtn.setOnClickListener {
            ratioManager.cycleAspectRatio(binding.videoContainer.width, binding.videoContainer.height) { updateVideoMetrics() }
        }
        // The side panel shows either the menu or the play list.
        binding.playlistBtn.setOnClickListener { openSidePanel(playList = true) }
        binding.advancedBtn.setOnClickListener { openSidePanel(playList = false) }
        // Locking hides the controls and starts the unlock button's own fade timer.
        binding.topLockBtn.setOnClickListener {
            locked = true
            hideControls()
            showUnlockButton()
        }
        binding.unlockBtn.setOnClickListener {
            locked = false
            // The pending fade is cancelled so it cannot act on the hidden button.
            fadeHandler.removeCallbacks(unlockButtonFadeRunnable)
            binding.unlockBtn.visibility = View.GONE
            showControls()
        }
        binding.audioEntryItem.setOnClickListener {
            audioTrackManager.refreshDelaySlider()
            showSubMenu(binding.audioParamHud)
        }
        binding.subtitleEntryItem.setOnClickListener {
            subTitleManager.refreshDelaySlider()
            showSubMenu(binding.subtitleParamHud)
        }
        binding.chapterStatsEntryItem.setOnClickListener {
            updateMediaSpec()
            showSubMenu(binding.chapterStatsHud)
        }
        // When stats are shown, this hides them. Otherwise it shows the last page used, falling
        // back to page 1 when no page has been used yet.
        binding.statsToggle.setOnClickListener { showStats(if (service?.statsVisible == true) 0 else service?.statsLuaMode?.coerceAtLeast(1) ?: 1) }
        for ((i, page) in arrayOf(binding.stats1, binding.stats2, binding.stats3).withIndex())
            // Tapping the page already on screen hides stats; any other tap shows that page.
            page.setOnClickListener { showStats(if (service?.statsVisible == true && service?.statsLuaMode == i + 1) 0 else i + 1) }
        // Each tap alternates hwdec between "auto" and "no". The label then follows through
        // hwdecCurrentLiveData.
        binding.cycleDecoderBtn.setOnClickListener { MPVLib.command(arrayOf("cycle-values", "hwdec", "auto", "no")) }
        binding.mirrorBtn.setOnClickListener { MPVLib.command(arrayOf("vf", "toggle", "hflip")) }
        binding.btnAudioBack.setOnClickListener { hideSubMenu(binding.audioParamHud) }
        binding.btnSubtitleBack.setOnClickListener { hideSubMenu(binding.subtitleParamHud) }
        binding.btnChapterStatsBack.setOnClickListener { hideSubMenu(binding.chapterStatsHud) }
        binding.chapterPre.setOnClickListener { MPVLib.command(arrayOf("add", "chapter", "-1")) }
        binding.chapterNext.setOnClickListener { MPVLib.command(arrayOf("add", "chapter", "1")) }
        binding.chapterItem.setOnClickListener { pickChapter() }
        binding.cycleSpeedBtn.setOnClickListener {
            val picker = SpeedPickerDialog()
            // Playback pauses while the dialog is open, and restoreState resumes it on close.
            playerManager.pauseForDialog()
            DialogUtils.showPickerDialog(this, picker, R.string.playback_speed, "speed",
                restoreState = { playerManager.resumeAfterDialog() }, neutralCallbackClick = { picker.reset() })
        }
        binding.orientationBtn.setOnClickListener {
            val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // The button switches to the opposite orientation, driven by the sensor within it.
            val orientation = if (landscape) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            service?.manualOrientation = orientation
            requestedOrientation = orientation
        }
        // Puts the picture back at its original size and place.
        binding.leftLockZoomBtn.setOnClickListener {
            panZoomHandler?.reset()
            binding.videoContainer.resetTransform()
            binding.gestureTextView.text = getString(R.string.ui_zoom, 100)
            fadeGestureText()
        }
        binding.topPiPBtn.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hideControls()
                enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            }
        }

        // Only drags seek, because values set from timePos arrive with fromUser false. The text is
        // set here because the timePos observer skips it during a drag.
        binding.playbackSeekbar.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                MPVManager.timePos = value.toDouble()
                binding.playbackPositionTxt.text = prettyTime(value.toLong())
            }
        }
        binding.playbackSeekbar.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                // The fade is held off for the whole drag, and showControls on release starts it
                // again.
                userIsSeeking = true
                fadeHandler.removeCallbacks(fadeRunnable)
            }

            override fun onStopTrackingTouch(slider: Slider) {
                userIsSeeking = false
                showControls()
            }
        })
    }

    private fun pickChapter() {
        // A missing count gives no chapters, and then no dialog opens.
        val chapters = (0 until (MPVLib.getPropertyInt("chapter-list/count") ?: 0)).map {
            MPVView.Chapter(it, MPVLib.getPropertyString("chapter-list/$it/title"), MPVLib.getPropertyDouble("chapter-list/$it/time") ?: 0.0)
        }
        if (chapters.isEmpty()) return
        binding.drawerLayout.closeDrawers()
        DialogUtils.showListDialog(this, true,
            chapters.map { "${prettyTime(it.time.toLong())}  ${it.title ?: "#${it.index + 1}"}" },
            MPVLib.getPropertyInt("chapter") ?: -1,
            {}
        ) { i, _, dialog ->
            MPVLib.setPropertyInt("chapter", chapters[i].index)
            dialog.dismiss()
        }
    }

    /** Page 1-3 of mpv's stats script over the video, or none for 0. */
    private fun showStats(page: Int) {
        val s = service ?: return
        // Hiding stats that are already hidden would send a toggle that shows them, so it is
        // skipped.
        if (page == 0 && !s.statsVisible) return
        // Example: hidden, page 2 sends "display-page-2-toggle". Shown, page 3 sends
        // "display-page-3". Page 0 sends "display-stats-toggle".
        val action = if (page == 0) "display-stats-toggle" else if (s.statsVisible) "display-page-$page" else "display-page-$page-toggle"
        MPVLib.command(arrayOf("script-binding", "stats/$action"))
        s.statsVisible = page != 0
        if (page != 0) s.statsLuaMode = page
        for ((i, v) in arrayOf(binding.stats1, binding.stats2, binding.stats3).withIndex())
            v.isSelected = s.statsVisible && s.statsLuaMode == i + 1
    }

    private fun updateMediaSpec() {
        // Missing properties drop out through listOfNotNull, giving for example "h264  1920x1080
        // 23.98 fps".
        fun p(name: String) = MPVLib.getPropertyString(name)
        binding.tvSpecFileName.text = service?.fileNameLiveData?.value ?: ""
        binding.tvSpecFormatInfo.text = listOfNotNull(p("file-format"), MPVLib.getPropertyDouble("duration")?.let { prettyTime(it.toLong()) }).joinToString("  ")
        binding.tvSpecVideoInfo.text = listOfNotNull(p("video-codec"), p("video-params/w")?.let { "${it}x${p("video-params/h")}" },
            MPVLib.getPropertyDouble("container-fps")?.let { String.format(Locale.US, "%.2f fps", it) }).joinToString("  ")
        binding.tvSpecAudioInfo.text = listOfNotNull(p("audio-codec-name"), p("audio-params/channel-count")?.let { "$it ch" },
            p("audio-params/samplerate")?.let { "$it Hz" }).joinToString("  ")
    }

    private fun openSidePanel(playList: Boolean) {
        // The menu and the play list share the end drawer, and only one of them is visible at a
        // time.
        binding.sidebar.visibility = if (playList) View.GONE else View.VISIBLE
        binding.playlistContainer.visibility = if (playList) View.VISIBLE else View.GONE
        binding.drawerLayout.openDrawer(GravityCompat.END)
    }

    private fun updatePlayList() {
        val s = service ?: return
        val index = s.currentPlayIndex
        // Prev is disabled on the first file and next on the last.
        binding.prevBtn.isEnabled = index > 0
        binding.nextBtn.isEnabled = index < s.currentPlayList.size - 1
        binding.playlistRecyclerView.adapter = DialogListAdapter(s.currentPlayList.map { it.fileName }, index) {
            // Tapping the file already playing does nothing; another row is played by its index.
            if (it != s.currentPlayIndex) s.play(emptyList(), it, false)
        }
    }

    /** Stops playback, keeping the position of the file being left. */
    private fun exitPlayer() {
        service?.let {
            // A negative index means no current file, so there is no position to save.
            if (it.currentPlayIndex >= 0) it.savePosition()
            it.finish()
        }
        finish()
    }

    /**
     * The video's size on screen when fitted into the container, which the pan limits use.
     */
    private fun updateVideoMetrics() {
        val s = service ?: return
        val width = binding.videoContainer.width.toFloat()
        val height = binding.videoContainer.height.toFloat()
        if (s.videoWidth <= 0 || s.videoHeight <= 0 || width <= 0 || height <= 0) return
        // Example: a 1080x1920 container and a 1920x1080 video give scale min(0.5625, 1.78) =
        // 0.5625, so the video is shown at 1080x607.5.
        val scale = min(width / s.videoWidth, height / s.videoHeight)
        binding.videoContainer.displayWidth = s.videoWidth * scale
        binding.videoContainer.displayHeight = s.videoHeight * scale
        panZoomHandler?.updateVideoMetrics(s.videoWidth * scale, s.videoHeight * scale)
    }

    private fun showControls() {
        for (view in arrayOf(binding.topContainer, binding.controls, binding.leftLockZoomBtn)) {
            // Cancelling a running fade triggers the listener's cancel, which clears hasStarted,
            // so the fade's end does not hide what is being shown again.
            view.animate().cancel()
            view.alpha = 1f
            view.visibility = View.VISIBLE
        }
        fadeHandler.removeCallbacks(fadeRunnable)
        fadeHandler.postDelayed(fadeRunnable, CONTROLS_DISPLAY_TIMEOUT)
    }

    fun hideControls() {
        // The pending fade is dropped so it cannot later animate the hidden views.
        fadeHandler.removeCallbacks(fadeRunnable)
        for (view in arrayOf(binding.topContainer, binding.controls, binding.leftLockZoomBtn))
            view.visibility = View.GONE
    }

    private fun showUnlockButton() {
        binding.unlockBtn.animate().cancel()
        binding.unlockBtn.alpha = 1f
        binding.unlockBtn.visibility = View.VISIBLE
        fadeHandler.removeCallbacks(unlockButtonFadeRunnable)
        fadeHandler.postDelayed(unlockButtonFadeRunnable, CONTROLS_DISPLAY_TIMEOUT)
    }

    override fun onSingleTap() {
        // The controls' visibility decides, so a tap during a fade hides them at once.
        if (binding.controls.visibility == View.VISIBLE) hideControls() else showControls()
    }

    override fun onGestureText(text: String?) {
        if (text == null) {
            // Null means the gesture has ended, and the text fades 500 ms later.
            fadeHandler.postDelayed(gestureTextFade, GESTURE_TEXT_TIMEOUT)
            return
        }
        // New text cancels any pending or running fade, so it stays fully visible.
        fadeHandler.removeCallbacks(gestureTextFade)
        binding.gestureTextView.animate().cancel()
        binding.gestureTextView.text = text
        binding.gestureTextView.alpha = 1f
        binding.gestureTextView.visibility = View.VISIBLE
    }

    /** Shows the text a gesture handler has just set, then fades it. */
    private fun fadeGestureText() {
        onGestureText(binding.gestureTextView.text.toString())
        onGestureText(null)
    }

    fun showSubMenu(view: View) {
        // A submenu replaces the main menu in the panel, and its back button swaps them again.
        binding.menuView.visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    fun hideSubMenu(view: View) {
        view.visibility = View.GONE
        binding.menuView.visibility = View.VISIBLE
    }

    fun openAudioFilePicker() {
        audioTrackManager.openFilePickerFor(AudioTrackManager.REQUEST_CODE_EXTERNAL_AUDIO, R.string.track_audio) { resultCode, data ->
            val uri = data?.data
            if (resultCode == RESULT_OK && uri != null) audioTrackManager.onFilePicked(uri)
        }
    }

    fun openSubtitleFilePicker() {
        subTitleManager.openFilePickerFor(SubTitleManager.REQUEST_CODE_EXTERNAL_SUB, R.string.track_subs) { resultCode, data ->
            val uri = data?.data
            if (resultCode == RESULT_OK && uri != null) subTitleManager.onFilePicked(uri)
        }
    }

    /**
     * The reverb filter reads its impulse response from a file path, so the picked document is
     * copied into filesDir first.
     */
    fun pickIrFile() {
        audioTrackManager.openFilePickerFor(REQUEST_CODE_IR_FILE, R.string.equalizer_title) { resultCode, data ->
            val uri = data?.data
            if (resultCode != RESULT_OK || uri == null) return@openFilePickerFor
            launch {
                // The shown name is the document's display name if it has one, then the Uri's last
                // path segment, then "ir".
                val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                } ?: uri.lastPathSegment ?: "ir"
                // A fixed file name means each pick overwrites the previous impulse response.
                val file = File(filesDir, "reverb_ir")
                val copied = withContext(Dispatchers.IO) {
                    // Any failure, including a null input stream, gives false, and then the filter
                    // is left unchanged.
                    runCatching {
                        contentResolver.openInputStream(uri)!!.use { input ->
                            file.outputStream().use { input.copyTo(it) }
                        }
                    }.isSuccess
                }
                if (copied) equalizerManager.setIrFile(file.path, name)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The impulse response picker was opened through audioTrackManager, so its result goes
            // back there too.
            AudioTrackManager.REQUEST_CODE_EXTERNAL_AUDIO, REQUEST_CODE_IR_FILE ->
                audioTrackManager.onActivityResult(requestCode, resultCode, data)
            SubTitleManager.REQUEST_CODE_EXTERNAL_SUB ->
                subTitleManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Example: 3725 seconds gives "1:02:05", and 125 gives "02:05".
     */
    private fun prettyTime(seconds: Long): String =
        if (seconds >= 3600) "%d:%02d:%02d".format(seconds / 3600, seconds % 3600 / 60, seconds % 60)
        else "%02d:%02d".format(seconds / 60, seconds % 60)

    companion object {
        // Controls and the unlock button fade 3.5 s after they are last shown; gesture text fades
        // 0.5 s after its gesture ends.
        private const val CONTROLS_DISPLAY_TIMEOUT = 3500L
        private const val GESTURE_TEXT_TIMEOUT = 500L
        private const val REQUEST_CODE_IR_FILE = 1002
    }
}

package `is`.xyz.mpv.manager

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.MotionEvent
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.MPVManager
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.Utils
import `is`.xyz.mpv.databinding.PlayerBinding
import `is`.xyz.mpv.utils.DialogUtils

class AudioTrackManager(
    private val context: Context,
    private val binding: PlayerBinding,
    private val playerManager: PlayerManager,
    private val service: BackgroundPlaybackService
) : BaseTrackManager(context, binding, service) {

    companion object {
        const val REQUEST_CODE_EXTERNAL_AUDIO = 1000
    }

    private fun pickAudio() {
        selectTrack { MPVManager.aid = it }
    }

    private fun selectTrack(set: (Int) -> Unit) {
        // Returns before pausing, so playback is never paused when no audio list exists to show a
        // dialog for.
        val tracks = service.tracksLiveData.value?.getValue("audio") ?: return
        playerManager.pauseForDialog()

        val selectedMpvId = MPVManager.aid
        // This is -1 when no listed track has the current aid, such as when audio is off.
        val selectedIndex = tracks.indexOfFirst { it.mpvId == selectedMpvId }
        DialogUtils.showListDialog(context, true,
            tracks.map { it.name },
            selectedIndex,
            {
                playerManager.resumeAfterDialog()
            },
            { i, _, dialog ->
                val trackId = tracks[i].mpvId
                set(trackId)
                dialog.dismiss()
                // Runs after set(), so the toast names the track just chosen.
                trackSwitchNotification { MPVActivity.TrackData(trackId, "audio") }
            },
        )
    }

    private fun addExternalAudioUrl() {
        DialogUtils.showInputDialog(
            context, true,
            context.getString(R.string.external_audio_url),
        ) { url ->
            if (validateUrl(url))
                // With mpv's "cached" flag, a source already loaded as a track is selected instead
                // of being added again.
                MPVLib.command(arrayOf("audio-add", url, "cached"))
            else
                ToastUtils.showToast(context.getString(R.string.uri_invalid_protocol))
        }
    }

    /**
     * Handles file URI selected from file picker.
     */
    fun onFilePicked(uri: Uri) {
        // A null result ends the pick without adding a track.
        val filepath = service.openContentFd(uri) ?: return
        MPVLib.command(arrayOf("audio-add", filepath, "cached"))
    }

    /**
     * Refresh the audio delay slider from mpv.
     * Reads the current MPV audio-delay value and updates both sliders and labels.
     */
    fun refreshDelaySlider() {
        // A missing property reads as 0.0. Only the sliders are snapped to their 0.05 steps and
        // clamped to their -10..10 range, while the label keeps the real value: 12.5 puts both
        // sliders at 10 and shows "12.50s".
        val value = (MPVLib.getPropertyDouble("audio-delay") ?: 0.0).toFloat()
        binding.sliderAudioDelay.value = (Math.round(value * 20) / 20f).coerceIn(-10f, 10f)
        binding.sliderAudioDelayFlat.value = (Math.round(value * 20) / 20f).coerceIn(-10f, 10f)
        updateAudioDelayText(value)
    }

    /**
     * Update the audio delay labels in the drawer overlay.
     * Shows the label followed by the delay in seconds, e.g. ": 0.00s".
     */
    @SuppressLint("SetTextI18n")
    private fun updateAudioDelayText(value: Float) {
        // "%.2f" uses the default locale, so -0.25 shows as "-0.25s" or "-0,25s" depending on the
        // locale.
        val text = "${context.getString(R.string.audio_delay)}: ${"%.2f".format(value)}s"
        binding.tvAudioDelayValue.text = text
        binding.tvAudioDelayValueFlat.text = text
    }

    fun bindListener() {
        binding.audioTrackItem.setOnClickListener { pickAudio() }
        binding.audioTrackItemFlat.setOnClickListener { pickAudio() }
        binding.externalAudioFile.setOnClickListener { 
            binding.drawerLayout.closeDrawers()
            (context as MPVActivity).openAudioFilePicker() 
        }
        binding.externalAudioUrl.setOnClickListener { addExternalAudioUrl() }
        binding.externalAudioFileFlat.setOnClickListener { 
            binding.drawerLayout.closeDrawers()
            (context as MPVActivity).openAudioFilePicker() 
        }
        binding.externalAudioUrlFlat.setOnClickListener { addExternalAudioUrl() }
        
        // Audio delay slider: range -10.0 to +10.0 seconds, step 0.05
        binding.sliderAudioDelay.apply {
            valueFrom = -10f
            valueTo = 10f
            stepSize = 0.05f
            setTickVisible(false)
            // Disable drawer swipe while dragging the slider
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // This keeps the drawer from taking over a horizontal drag on the slider.
                    // Returning false still lets the slider handle the event itself.
                    binding.drawerLayout.requestDisallowInterceptTouchEvent(true)
                }
                false
            }
            addOnChangeListener { _, value, fromUser ->
                if (fromUser) {
                    MPVLib.setPropertyDouble("audio-delay", value.toDouble())
                    updateAudioDelayText(value)
                }
            }
        }
        
        // Reset audio delay to 0 with a single tap
        binding.btnResetAudioDelay.setOnClickListener {
            MPVLib.setPropertyDouble("audio-delay", 0.0)
            // Either reset button sets both sliders, since they show the same audio-delay
            // property.
            binding.sliderAudioDelay.value = 0f
            binding.sliderAudioDelayFlat.value = 0f
            updateAudioDelayText(0f)
        }
        
        // Flat audio delay slider: range -10.0 to +10.0 seconds, step 0.05
        binding.sliderAudioDelayFlat.apply {
            valueFrom = -10f
            valueTo = 10f
            stepSize = 0.05f
            setTickVisible(false)
            // Disable drawer swipe while dragging the slider
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    binding.drawerLayout.requestDisallowInterceptTouchEvent(true)
                }
                false
            }
            addOnChangeListener { _, value, fromUser ->
                if (fromUser) {
                    MPVLib.setPropertyDouble("audio-delay", value.toDouble())
                    updateAudioDelayText(value)
                }
            }
        }
        
        // Reset audio delay to 0 with a single tap
        binding.btnResetAudioDelayFlat.setOnClickListener {
            MPVLib.setPropertyDouble("audio-delay", 0.0)
            binding.sliderAudioDelay.value = 0f
            binding.sliderAudioDelayFlat.value = 0f
            updateAudioDelayText(0f)
        }
    }

    private fun validateUrl(text: String): Boolean {
        val uri = Uri.parse(text)
        // Both relative and opaque URIs are rejected: "example.com/a.mp3" has no scheme, and
        // "mailto:x" is not hierarchical. A URI also needs a host or a path, and its scheme must
        // be in Utils.PROTOCOLS.
        if (!uri.isHierarchical || uri.isRelative)
            return false
        if (uri.host.isNullOrEmpty() && uri.path.isNullOrEmpty())
            return false
        return uri.scheme in Utils.PROTOCOLS
    }

    fun cycleAudio() {
        trackSwitchNotification {
            // Cycles first, then reads aid, so the toast names the newly selected track.
            MPVManager.cycleAudio()
            MPVActivity.TrackData(MPVManager.aid, "audio")
        }
    }
}

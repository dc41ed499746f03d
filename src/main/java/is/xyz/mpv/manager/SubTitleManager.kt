/*
 * Wires the drawer's subtitle controls: the track picker, external subtitles from a file or URL,
 * the delay slider with its reset, and subtitle seek. The picker pauses playback through
 * PlayerManager and resumes on dismiss. A pick sets the primary or secondary sid and reports it
 * through trackSwitchNotification. External subtitles reach mpv as a "sub-add" command with
 * "cached". The slider writes sub-delay only on user drags, and refreshDelaySlider pulls mpv's
 * value back into the slider and label.
 */
package `is`.xyz.mpv.manager

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.MPVManager
import `is`.xyz.mpv.R
import `is`.xyz.mpv.SubTrackDialog
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.Utils
import `is`.xyz.mpv.databinding.PlayerBinding
import `is`.xyz.mpv.utils.DialogUtils

class SubTitleManager(
    private val context: Context,
    private val binding: PlayerBinding,
    private val playerManager: PlayerManager,
    private val service: BackgroundPlaybackService
) : BaseTrackManager(context, binding, service) {

    companion object {
        const val REQUEST_CODE_EXTERNAL_SUB = 1001
    }

    private fun addExternalSubUrl() {
        DialogUtils.showInputDialog(
            context,
            true,
            context.getString(R.string.external_sub_url)
        ) { input ->
            if (validateUrl(input))
                // Only input that passes validateUrl is added; anything else shows a toast and
                // sends no command.
                MPVLib.command(
                    arrayOf("sub-add", input, "cached")
                )
            else
                ToastUtils.showToast(context.getString(R.string.uri_invalid_protocol))
        }
    }


    private fun pickSub() {
        playerManager.pauseForDialog()
        val dialog = SubTrackDialog(binding.player, service)

        // The listener refers to the dialog before it exists; it is assigned before show, so any
        // pick can dismiss it.
        lateinit var trackDialog: AlertDialog
        dialog.setListener { track, secondary ->
            if (secondary == true) {
                MPVManager.setSecondarySid(track.mpvId)
            } else {
                MPVManager.sid = track.mpvId
            }
            trackDialog.dismiss()
            trackSwitchNotification {
                MPVActivity.TrackData(track.mpvId, "sub")
            }
        }

        val builder = AlertDialog.Builder(context, R.style.CustomDialogStyle)
        val layoutInflater = LayoutInflater.from(builder.context)
        val dialogView = dialog.buildView(layoutInflater)
        builder.setView(dialogView)
            .setOnDismissListener {
                // Resuming on dismiss covers both a track pick, which dismisses, and a cancel.
                playerManager.resumeAfterDialog()
            }

        trackDialog = builder.create()
        DialogUtils.fixWindow(trackDialog.window)

        trackDialog.show()

        trackDialog.window?.let { window ->
            val displayMetrics = context.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            // The width is 80% of the shorter screen side, so 1080x2400 gives 864 px in either
            // orientation.
            val dialogWidth = (minOf(screenWidth, screenHeight) * 0.80).toInt()
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun updateSubDelayText(value: Float) {
        // Two decimals, so -0.35 shows as "-0.35s" after the label.
        binding.tvSubDelayValue.text =
            "${context.getString(R.string.sub_delay)}: ${String.format("%.2f", value)}s"
    }

    private fun validateUrl(url: String): Boolean {
        val uri = url.toUri()
        // Check if URI is hierarchical, not relative, has a host or path, and a valid scheme
        if (!uri.isHierarchical || uri.isRelative || (uri.host.isNullOrEmpty() && uri.path.isNullOrEmpty()) ||
            uri.scheme !in Utils.PROTOCOLS) {
            return false
        }
        return true
    }

    fun bindListener() {
        binding.subtitleItem.setOnClickListener { pickSub() }
        binding.externalSubFile.setOnClickListener {
            binding.drawerLayout.closeDrawers()
            (context as MPVActivity).openSubtitleFilePicker()
        }
        binding.externalSubUrl.setOnClickListener { addExternalSubUrl() }

        binding.sliderSubDelay.apply {
            // A range of ±10 s in 0.05 s steps gives 401 slider positions.
            valueFrom = -10f
            valueTo = 10f
            stepSize = 0.05f
            isTickVisible = false
        }

        binding.sliderSubDelay.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The drawer stops intercepting for this gesture, so a horizontal drag moves the
                // slider instead of closing the drawer; returning false lets the slider still
                // handle the event.
                binding.drawerLayout.requestDisallowInterceptTouchEvent(true)
            }
            false
        }
        binding.sliderSubDelay.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                MPVLib.setPropertyDouble("sub-delay", value.toDouble())
                updateSubDelayText(value)
            }
        }

        binding.btnResetSubDelay.setOnClickListener {
            MPVLib.setPropertyDouble("sub-delay", 0.0)
            // The programmatic set is not fromUser, so the property and label are updated
            // explicitly.
            binding.sliderSubDelay.value = 0f
            updateSubDelayText(0f)
        }

        binding.subSeekPrev.setOnClickListener {
            // Uses mpv's sub-seek: -1 goes to the previous subtitle line, 1 to the next.
            MPVLib.command(arrayOf("sub-seek", "-1"))
        }
        binding.subSeekNext.setOnClickListener {
            MPVLib.command(arrayOf("sub-seek", "1"))
        }
    }

    /**
     * The cycle runs inside the notification block, and the block's last expression reports the
     * new sid.
     */
    fun cycleSub() = trackSwitchNotification {
        MPVManager.cycleSub(); MPVActivity.TrackData(
            MPVManager.sid,
            "sub"
        )
    }

    fun onFilePicked(uri: Uri) {
        // When openContentFd yields null, nothing is added and no message is shown.
        service.openContentFd(uri)?.let { path -> MPVLib.command(arrayOf("sub-add", path, "cached")) }
    }

    fun refreshDelaySlider() {
        // A missing property counts as zero delay.
        val delay = MPVLib.getPropertyDouble("sub-delay") ?: 0.0
        // The slider only accepts values on its 0.05 steps within its range, so the delay is
        // snapped to the nearest step and clamped there. The label shows the real delay, for
        // example 12.5 puts the slider at 10 and the label at 12.50s.
        binding.sliderSubDelay.value = (Math.round(delay * 20) / 20f).coerceIn(-10f, 10f)
        updateSubDelayText(delay.toFloat())
    }
}

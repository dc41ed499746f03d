/*
 * Dims the video with a translucent overlay whose on/off state lives in the button's tag and is
 * mirrored to the service. A tap toggles the overlay. A long press pauses playback through
 * PlayerManager, forces the overlay on and opens a slider dialog that previews and saves the level
 * as a 0–100 percent preference. Any non-positive dismiss turns the overlay off again if it was
 * off before.
 */
package `is`.xyz.mpv.manager

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.R
import `is`.xyz.mpv.SliderPickerDialog
import `is`.xyz.mpv.databinding.PlayerBinding
import `is`.xyz.mpv.utils.DialogUtils

class NightModeManager(
    private val context: Context,
    private val binding: PlayerBinding,
    private val playerManager: PlayerManager,
    private val service: BackgroundPlaybackService
) {
    /**
     * The tag is the state flag: setNightMode writes 1 when enabling and null when disabling.
     */
    private val isNightMode: Boolean get() = binding.nightModeBtn.tag == 1

    /**
     * The level is a percent with default 50; callers divide by 100 for view alpha, so 50 becomes
     * 0.5.
     */
    private fun loadNightOverlayAlpha(): Int {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("video_param_night_overlay_alpha", 50)
    }

    private fun saveNightOverlayAlpha(value: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit { putInt("video_param_night_overlay_alpha", value) }
    }

    private fun setNightMode(enable: Boolean) {
        if (enable) {
            binding.nightModeBtn.tag = 1
            binding.nightModeBtn.text = "ON"
            binding.nightOverlay.visibility = View.VISIBLE
            binding.nightOverlay.alpha = loadNightOverlayAlpha() * 1f / 100f
        } else {
            binding.nightModeBtn.tag = null
            binding.nightModeBtn.text = ""
            binding.nightOverlay.visibility = View.GONE
        }
        // The service keeps the flag so restoreState can rebuild the tag, text and overlay from
        // it.
        service.nightModeEnabled = enable
    }

    fun bindListener() {
        binding.nightModeBtn.setOnClickListener {
            setNightMode(!isNightMode)
        }

        binding.nightModeBtn.setOnLongClickListener {
            binding.nightOverlay.alpha = loadNightOverlayAlpha() * 1f / 100f
            playerManager.pauseForDialog()
            // Captured before the overlay is forced on, so that cancelling can put back an off
            // state.
            val originalNightMode = isNightMode
            setNightMode(true)

            // Set only after the dialog is shown; until then, or if the window is null, the fade
            // callbacks do nothing.
            var dialogWindow: Window? = null

            val dialog = SliderPickerDialog(
                loadNightOverlayAlpha().toDouble(), 0.0, 100.0, 1,
                R.string.format_fixed_number,
                { level ->
                saveNightOverlayAlpha(level.toInt())
                // Each slider change is saved and previewed at once, so the level persists even if
                // the dialog is later cancelled.
                binding.nightOverlay.alpha = level.toFloat() / 100f
                }, 
                {
                // The dialog fades while the slider is dragged, so the overlay level can be seen.
                dialogWindow?.decorView?.alpha = 0.2f
            }, 
                {
                // Brings the dialog back to full opacity when the drag ends.
                dialogWindow?.decorView?.alpha = 1.0f
            })

            val alertDialog = DialogUtils.showPickerDialog(
                context = context,
                picker = dialog,
                titleRes = R.string.night_mode_level,
                property = null,
                restoreState = {
                    playerManager.resumeAfterDialog()
                },
                dismissCallbackNonPositiveClick = {
                    if (originalNightMode == false) {
                        // If night mode was already on, it stays on with the last previewed level.
                        setNightMode(false)
                    }
                },
                positiveCallbackClick = { value ->
                    saveNightOverlayAlpha(value.toInt())
                    binding.nightOverlay.alpha = value.toFloat() / 100f
                },
                neutralCallbackClick = {
                    dialog.reset()
                }
            )

            // keep the video visible behind the dialog so the overlay level can be judged
            alertDialog.window?.let {
                it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialogWindow = it
            }

            // Returning true consumes the long press, so the click listener does not also toggle.
            true
        }
    }

    /**
     * Re-applies the service's flag, including the stored alpha when the flag is on.
     */
    fun restoreState() {
        setNightMode(service.nightModeEnabled)
    }
}

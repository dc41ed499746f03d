/*
 * Holds playback still while a dialog is open and undoes that afterwards. The no_ui_pause
 * preference is read once at construction. "always", or "audio-only" while the service reports
 * audio, keeps playback running and only forces keep-open on. Every other case pauses playback.
 * Only the value that was changed is saved, so calls must pair one pause with one resume.
 */
package `is`.xyz.mpv.manager

import android.content.Context
import androidx.preference.PreferenceManager
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.MPVManager
import `is`.xyz.mpv.R

class PlayerManager(context: Context, val service: BackgroundPlaybackService) {
    private val noUIPauseMode = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("no_ui_pause", context.getString(R.string.pref_no_ui_pause_default))
    private var oldPaused: Boolean? = null
    private var oldKeepOpen: Boolean? = null

    fun pauseForDialog() {
        // Both are cleared so that resume restores only the branch taken below.
        oldPaused = null
        oldKeepOpen = null
        // For example, "audio-only" with audio playing takes the keep-open path and does not
        // pause.
        if (noUIPauseMode == "always" || (noUIPauseMode == "audio-only" && service.isAudioLiveData.value == true)) {
            oldKeepOpen = MPVLib.getPropertyBoolean("keep-open")
            MPVLib.setPropertyBoolean("keep-open", true)
        } else {
            oldPaused = MPVManager.paused
            MPVManager.paused = true
        }
    }

    fun resumeAfterDialog() {
        // A null field is skipped, so a property that was never touched stays as it is.
        oldKeepOpen?.let { MPVLib.setPropertyBoolean("keep-open", it) }
        oldPaused?.let { MPVManager.paused = it }
    }
}

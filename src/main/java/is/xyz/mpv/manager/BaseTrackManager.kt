/*
 * Base for the track managers: it opens the file picker with a title and a start folder taken from
 * mpv's current path, keeps the caller's callback, and hands the activity's result to that
 * callback. It also shows a toast naming the track type and track after a switch. The picker flow
 * only works if the activity forwards onActivityResult here.
 */
package `is`.xyz.mpv.manager

import android.content.Context
import android.content.Intent
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.FilePickerActivity
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.databinding.PlayerBinding
import java.io.File

open class BaseTrackManager(
    private val context: Context,
    private val binding: PlayerBinding,
    private val service: BackgroundPlaybackService
) {
    // Code that wants the result of the file picker should set this.
    var activityResultCallback: ((Int, Intent?) -> (Unit))? = null

    // Forwards the file picker result to the pending callback.
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, so the callback from the last openFilePickerFor call
        // receives every result, and it is not cleared afterwards.
        activityResultCallback?.invoke(resultCode, data)
    }

    private fun openFilePickerFor(requestCode: Int, title: String, callback: (Int, Intent?) -> Unit) {
        val intent = Intent(context, FilePickerActivity::class.java)
        intent.putExtra("title", title)
        val lastPath = MPVLib.getPropertyString("path") ?: ""
        // Only an absolute path yields a start folder, e.g. "/sdcard/Music/a.mp3" gives
        // "/sdcard/Music"; a URL or a missing path (read as "") leaves the picker's own default.
        if (lastPath.startsWith('/'))
            intent.putExtra("default_path", File(lastPath).parent)
        // Set before the activity starts, so the result finds this callback.
        activityResultCallback = callback
        (context as MPVActivity).startActivityForResult(intent, requestCode)
    }

    fun openFilePickerFor(requestCode: Int, titleRes: Int, callback: (Int, Intent?) -> Unit) {
        val title = context.getString(titleRes)
        openFilePickerFor(requestCode, title, callback)
    }

    fun trackSwitchNotification(f: () -> MPVActivity.TrackData) {
        val (trackId, type) = f()
        val name: String = when (type) {
            "video" -> "Video"
            "audio" -> context.getString(R.string.track_audio)
            "sub" -> context.getString(R.string.track_subs)
            else -> "???"
        }
        val trackName: String = if (trackId == -1) {
            context.getString(R.string.track_off)
        } else {
            // The name comes from the service's current track list for this type; "???" if the
            // list or id is not there.
            service.tracksLiveData.value?.get(type)?.find { it.mpvId == trackId }?.name ?: "???"
        }
        ToastUtils.showToast("$name $trackName")
    }
}

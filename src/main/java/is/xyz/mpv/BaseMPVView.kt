/*
 * Shows mpv video on this SurfaceView and starts playback once both the surface and a playback
 * service are present, whichever comes second. The service-connect methods store the service and
 * the surface callbacks set a flag; each side calls play when the other is already ready. On a
 * first start, play asks the service to play the stored list at index, then marks isResume so
 * later surfaces only reattach. surfaceDestroyed turns video off and detaches.
 */
package `is`.xyz.mpv

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.preference.PreferenceManager
import `is`.xyz.mpv.model.FileInfo

abstract class BaseMPVView(context: Context, attrs: AttributeSet) : SurfaceView(context, attrs), SurfaceHolder.Callback {
    //播放服务
    private var backgroundPlaybackService: BackgroundPlaybackService? = null

    //播放的列表
    private var playList: List<FileInfo>? = null

    private var index = -1
    /**
     * Cached by surfaceChanged so play can report the size even when the surface changed before
     * any service connected.
     */
    private var width = 0
    private var height = 0
    private var isResume = false
    private var isSurfaceCreated = false

    private fun play(resume: Boolean) {
        Log.w(TAG, "attaching surface")
        MPVLib.attachSurface(holder.surface)

        MPVLib.setOptionString("force-window", "yes")
        MPVLib.setPropertyString("vo", if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("gpu_next", false)) "gpu-next" else "gpu")

        // Reached only after a service is set, since each caller checks for it or has just
        // assigned it; audio-only playback keeps video off.
        if (backgroundPlaybackService!!.isAudioLiveData.value == true) {
            MPVLib.setPropertyString("vid", "no")
        } else {
            MPVLib.setPropertyString("vid", "auto")
        }

        // A non-resume start needs playList from serviceConnected; afterwards isResume is true, so
        // a recreated surface does not restart the file.
        if (!resume) {
            backgroundPlaybackService!!.play(playList!!, index, true)
            isResume = true
        }

        MPVLib.setPropertyString("android-surface-size", "${width}x${height}")
    }

    fun getSurfaceView(): SurfaceView {
        return this
    }

    fun serviceConnected(backgroundPlaybackService: BackgroundPlaybackService, playList: List<FileInfo>, index: Int) {
        this.backgroundPlaybackService = backgroundPlaybackService
        this.playList = playList
        this.index = index
        if (isSurfaceCreated)
            play(isResume)
    }

    fun serviceConnectedByResume(backgroundPlaybackService: BackgroundPlaybackService) {
        this.backgroundPlaybackService = backgroundPlaybackService
        if (isSurfaceCreated)
            play(isResume)
    }

    fun setIsResume(isResume: Boolean) {
        this.isResume = isResume
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        this.width = width
        this.height = height
        if (backgroundPlaybackService == null) return
        MPVLib.setPropertyString("android-surface-size", "${width}x${height}")
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        isSurfaceCreated = true
        if (backgroundPlaybackService == null) return
        play(isResume)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        isSurfaceCreated = false
        if (backgroundPlaybackService == null) return
        Log.w(TAG, "detaching surface")
        MPVLib.setPropertyString("vid", "no")
        MPVLib.setPropertyString("force-window", "no")
        MPVLib.detachSurface()
    }

    companion object {
        private const val TAG = "mpv"
    }
}

/*
 * Keeps one bottom-docked mini player overlay in step with background playback on every started
 * activity except MPVActivity. As activity lifecycle callbacks, it adds the view to an activity's
 * decor view when the activity starts and removes it when the activity stops, holding the
 * foreground activity and the view only through weak references. After startBind connects
 * BackgroundPlaybackService, LiveData observers send file name, position, pause and duration
 * changes to updateMiniPlayerView, which adds, refreshes or removes the view. Taps on the view
 * toggle pause or bring the player screen forward. init must run before activities start, and
 * nothing is shown until the service connects.
 */
package `is`.xyz.mpv.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.MPVApp
import `is`.xyz.mpv.MPVManager
import `is`.xyz.mpv.R
import `is`.xyz.mpv.base.MiniPlayerHost
import `is`.xyz.mpv.models.PlaybackState
import `is`.xyz.mpv.views.MiniPlayerView

import java.lang.ref.WeakReference

object GlobalMiniPlayerManager : Application.ActivityLifecycleCallbacks, ServiceConnection,
    MiniPlayerView.MiniPlayerCallback {

    /**
     * Weak, so a stopped activity is not kept alive. An MPVActivity is also stored, so
     * onViewClicked still has a context to start from there.
     */
    private var currentActivity: WeakReference<Activity>? = null
    private var miniPlayerView: WeakReference<MiniPlayerView>? = null
    private var service: BackgroundPlaybackService? = null
    private var isBound: Boolean = false


    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Check if the current activity is MPVActivity
        if (activity is MPVActivity) {
            // Avoid adding the floating view to MPVActivity
            currentActivity = WeakReference(activity)
            return
        }
        currentActivity = WeakReference(activity)
        // With no connected service the view is not added here. The observers set up in
        // onServiceConnected add it later through updateMiniPlayerView.
        val service = service ?: return
        //播放时长小于等于0 不显示MiniPlayer
        if (service.duration <= 0L) {
            return
        }
        //播放停止状态 不显示MiniPlayer
        if (service.isEndLiveData.value == true) {
            return
        }
        addMiniPlayerView(activity)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Removal happens on stop, not on destroy, so only a visible activity carries the view.
        // When A starts B, B starts before A stops, so the equality check keeps A's stop from
        // clearing B as current.
        removeMiniPlayerView(activity)
        if (currentActivity?.get() == activity) {
            currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        // The cast only succeeds for a binder of type LocalBinder. Any other binder throws
        // ClassCastException.
        this.service = (service as BackgroundPlaybackService.LocalBinder).getService()
        isBound = true
        this.service?.run {
            // observeForever has no lifecycle owner, so these observers stay registered for as
            // long as the service's LiveData objects exist.
            this.fileNameLiveData.observeForever {
                updateMiniPlayerView()
            }
            this.timePosLiveData.observeForever {
                updateMiniPlayerView()
            }
            this.pauseLiveData.observeForever {
                updateMiniPlayerView()
            }
            this.durationFullLiveData.observeForever {
                updateMiniPlayerView()
            }
            // Only a true value removes the view. A false value does nothing here, and the next
            // update adds the view again.
            this.isEndLiveData.observeForever {
                if (it) onPlaybackEnd()
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        isBound = false
        service = null
    }
    /**
     * 在Activity中添加浮动视图
     */
    private fun addMiniPlayerView(activity: Activity) {
        // 获取Activity的根视图
        val rootView = activity.window.decorView as? ViewGroup ?: return
        // Both onActivityStarted and updateMiniPlayerView call this method, so the id lookup stops
        // a second copy from being added.
        if (rootView.findViewById<View>(R.id.global_mini_player) != null) {
            return
        }

        // 创建浮动视图
        val view = MiniPlayerView(activity).apply {
            id = R.id.global_mini_player
            callback = this@GlobalMiniPlayerManager

            // 设置布局参数
            rootView.addView(
                this, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    activity.resources.getDimensionPixelSize(R.dimen.mini_player_height)
                ).apply {
                    // 设置重力为底部，这里的参数值确保浮动视图位于Activity底部
                    gravity = Gravity.BOTTOM
                })
        }
        miniPlayerView = WeakReference(view)
        currentActivity = WeakReference(activity)
        //MiniPlayer高度 通知宿主页面用于调整布局
        val playerHeight = activity.resources.getDimensionPixelSize(R.dimen.mini_player_height)

        //监听系统栏边衬 调整底部边距并通知宿主页面
        ViewCompat.setOnApplyWindowInsetsListener(view) { view: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (view.layoutParams as FrameLayout.LayoutParams).bottomMargin = systemBars.bottom
            if (activity is MiniPlayerHost) {
                activity.onMiniPlayerShown(
                    playerHeight,
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
                )
            }
            // Insets are returned without being consumed, so other views in the decor still
            // receive them.
            insets
        }

        //主动请求对现有inset进行处理
        ViewCompat.requestApplyInsets(view)
        // At this point the view exists, so this call skips the add branch and fills the view with
        // the current state at once.
        updateMiniPlayerView()
    }

    /**
     * 移除浮动视图
     */
    private fun removeMiniPlayerView(activity: Activity) {
        val rootView = activity.window.decorView as? ViewGroup ?: return
        val miniPlayerView = rootView.findViewById<View>(R.id.global_mini_player)
        if (miniPlayerView != null) {
            // The host is told before the view is detached, so it can undo the padding it set in
            // onMiniPlayerShown.
            if (activity is MiniPlayerHost) {
                activity.onMiniPlayerHidden()
            }
            rootView.removeView(miniPlayerView)
        }
        // 清除单例实例的引用; the activity stays current until it stops, so a new file shows the view again
        if (currentActivity?.get() == activity) {
            GlobalMiniPlayerManager.miniPlayerView?.clear()
        }
    }

    /**
     * 播放结束
     */
    private fun onPlaybackEnd() {
        // 播放完成，移除浮动视图
        currentActivity?.get()?.let {
            removeMiniPlayerView(it)
        }
    }

    /**
     * 更新播放进度、标题
     */
    private fun updateMiniPlayerView() {
        val playService = service ?: return
        val currentActivity = currentActivity?.get()
        // A duration of 0, as when no media is loaded, counts the same as playback ended.
        if (playService.duration <= 0L || playService.isEndLiveData.value == true) {
            // 没有媒体，或播放结束 移除浮动视图
            currentActivity?.let {
                removeMiniPlayerView(it)
            }
            return
        }
        if (currentActivity != null) {
            // MPVActivity never gets an overlay. It falls through and only updates a view that is
            // still referenced.
            if (currentActivity !is MPVActivity) {
                // 判断中是否已含有child
                val container = currentActivity.window.decorView as? ViewGroup
                if (container != null && container.findViewById<View>(R.id.global_mini_player) == null) {
                    //无miniPlayerView child 正常情况
                    addMiniPlayerView(currentActivity)
                    // Returning here is enough, because addMiniPlayerView ends by calling this
                    // method again with the view now present.
                    return
                }
            }
        }
        val miniPlayerView = miniPlayerView?.get() ?: return

        // A null pause value counts as not playing, because only false means playing.
        val state = PlaybackState(
            playService.fileNameLiveData.value,
            playService.positionSec,
            playService.durationSec,
            playService.pauseLiveData.value == false,
            playService.audioCoverImageChangeLiveData.value
        )
        // The update is queued on the view's message queue with the state already captured.
        miniPlayerView.post {
            miniPlayerView.update(state)
        }
    }

    /**
     * 播放暂停
     */
    override fun onPlayPauseClicked() {
        MPVManager.cyclePause()
    }

    /**
     * 打开播放页面 回去
     */
    override fun onViewClicked() {
        currentActivity?.get()?.let {
            val intent = Intent(it, MPVActivity::class.java)
            // MPVActivity 已存在时移到前台
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("resume", true)
            it.startActivity(intent)
        }
    }

    fun startBind() {
        // Flags are 0, without BIND_AUTO_CREATE, so the bind does not create the service.
        // onServiceConnected runs only while the service is already running.
        Intent(MPVApp.appContext, BackgroundPlaybackService::class.java).also { intent ->
            MPVApp.appContext.bindService(intent, this, 0)
        }
    }
}

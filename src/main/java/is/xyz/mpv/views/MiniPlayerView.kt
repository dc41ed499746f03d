/*
 * Shows a compact playback bar. update copies a PlaybackState into the title, the progress bar,
 * the play/pause icon and a circular cover image. Clicks on the play/pause button, and on the view
 * as a whole, are forwarded to the optional callback, and nothing is reported while no callback is
 * set.
 */
package `is`.xyz.mpv.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import `is`.xyz.mpv.R
import `is`.xyz.mpv.databinding.ViewMiniPlayerBinding
import `is`.xyz.mpv.models.PlaybackState

class MiniPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with attachToRoot set to true makes the layout's children direct children of this
     * RelativeLayout.
     */
    private val binding: ViewMiniPlayerBinding = ViewMiniPlayerBinding.inflate(LayoutInflater.from(context), this, true)
    var callback: MiniPlayerCallback? = null

    init {
        binding.miniPlayerPlayPause.setOnClickListener {
            callback?.onPlayPauseClicked()
        }
        this.setOnClickListener {
            callback?.onViewClicked()
        }
    }

    fun update(state: PlaybackState) {
        // Updates are dropped while the view is detached or its Activity is finishing or
        // destroyed, so Glide is not asked to load into a view that is going away.
        if (!isAttachedToWindow) return

        // If the context is not an Activity, the cast yields null and both checks below pass.
        val activity = context as? Activity
        if (activity?.isFinishing == true || activity?.isDestroyed == true) return

        binding.miniPlayerTitle.text = state.title ?: "Unknown Media"
        // max is set before progress because ProgressBar clamps progress to max; with duration
        // 100, a progress of 150 shows as 100.
        binding.miniPlayerProgress.max = state.duration
        binding.miniPlayerProgress.progress = state.progress

        if (state.isPlaying) {
            binding.miniPlayerPlayPause.setImageResource(R.drawable.ic_pause_black_24dp)
        } else {
            binding.miniPlayerPlayPause.setImageResource(R.drawable.ic_play_arrow_black_24dp)
        }

        // The cover is cropped to a circle and fades in over 300 ms.
        Glide.with(this)
            .load(state.cover)
            .circleCrop()
            .transition(DrawableTransitionOptions.withCrossFade(300))
            .into(binding.miniPlayerCover)
    }

    interface MiniPlayerCallback {
        fun onPlayPauseClicked()
        fun onViewClicked()
    }
}

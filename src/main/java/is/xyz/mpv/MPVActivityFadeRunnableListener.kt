package `is`.xyz.mpv

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class MPVActivityFadeRunnableListener(
    private val runnable: MPVActivityFadeRunnable,
    private val activity: MPVActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        runnable.hasStarted = false
    }

    override fun onAnimationEnd(animation: Animator) {
        if (runnable.hasStarted) activity.hideControls()
        runnable.hasStarted = false
    }

    override fun onAnimationStart(animation: Animator) {
        runnable.hasStarted = true
    }
}

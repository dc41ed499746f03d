/*
 * Lets the controls' fade hide them only when it runs to its end. A cancel clears hasStarted
 * before onAnimationEnd follows, so a cancelled fade hides nothing.
 */
package `is`.xyz.mpv

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ControlsFadeListener(
    private val runnable: ControlsFadeRunnable,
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

/*
 * Sets the unlock button to GONE once its fade ends, because a button at alpha 0 would still take
 * taps and keep its layout space.
 */
package `is`.xyz.mpv

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class UnlockButtonFadeListener(private val activity: MPVActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.binding.unlockBtn.visibility = View.GONE
    }
}

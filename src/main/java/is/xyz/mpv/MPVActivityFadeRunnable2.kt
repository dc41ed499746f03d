package `is`.xyz.mpv

/**
 * Fades out the unlock button shown while the screen is locked; its listener hides it at the end.
 */
class MPVActivityFadeRunnable2(private val activity: MPVActivity) : Runnable {
    private val listener: MPVActivityFadeRunnable2Listener = MPVActivityFadeRunnable2Listener(activity)
    override fun run() {
        activity.binding.unlockBtn.animate().alpha(0f).setDuration(500L)
            .setListener(listener)
    }
}

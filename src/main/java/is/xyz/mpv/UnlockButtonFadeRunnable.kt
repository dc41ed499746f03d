/*
 * Each run leaves the button at alpha 0 and, through the listener, GONE; showing it again needs
 * both restored.
 */
package `is`.xyz.mpv

/**
 * Fades out the unlock button shown while the screen is locked; its listener hides it at the end.
 */
class UnlockButtonFadeRunnable(private val activity: MPVActivity) : Runnable {
    /**
     * One listener, made with the runnable, serves every run.
     */
    private val listener: UnlockButtonFadeListener = UnlockButtonFadeListener(activity)
    override fun run() {
        activity.binding.unlockBtn.animate().alpha(0f).setDuration(500L)
            .setListener(listener)
    }
}

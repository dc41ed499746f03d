package `is`.xyz.mpv

class MPVActivityFadeRunnable(private val activity: MPVActivity) : Runnable {
    private val listener: MPVActivityFadeRunnableListener = MPVActivityFadeRunnableListener(this, activity)
    var hasStarted: Boolean = false
    override fun run() {
        activity.binding.topContainer.animate().alpha(0f).setDuration(500L)
        activity.binding.controls.animate().alpha(0f).setDuration(500L)
            .setListener(listener)
        activity.binding.leftLockZoomBtn.animate().alpha(0f).setDuration(500L)
    }
}

/*
 * Posted after a delay by MPVActivity, this fades three control views over 500 ms. Only the
 * controls' fade carries the listener, whose end hides all of them.
 */
package `is`.xyz.mpv

class ControlsFadeRunnable(private val activity: MPVActivity) : Runnable {
    private val listener: ControlsFadeListener = ControlsFadeListener(this, activity)
    var hasStarted: Boolean = false
    override fun run() {
        activity.binding.topContainer.animate().alpha(0f).setDuration(500L)
        activity.binding.controls.animate().alpha(0f).setDuration(500L)
            .setListener(listener)
        activity.binding.leftLockZoomBtn.animate().alpha(0f).setDuration(500L)
    }
}

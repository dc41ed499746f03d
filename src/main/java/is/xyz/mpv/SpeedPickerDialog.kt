/*
 * Everything except reset is forwarded to the FloatPickerDialog instance created here.
 */
package `is`.xyz.mpv

/**
 * Playback speed from 0.5x to 4x in steps of 0.1, on the same slider as FloatPickerDialog.
 */
class SpeedPickerDialog : PickerDialog by FloatPickerDialog(0.5f, 4f, 0.1f) {
    /** Back to normal speed. */
    fun reset() {
        number = 1.0
    }
}

/*
 * Keeps a Material slider and its label in step, and tells user moves, which go to the caller,
 * apart from values set in code, which don't.
 */
package `is`.xyz.mpv

import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.slider.Slider
import `is`.xyz.mpv.databinding.DialogSliderBinding

/**
 * A slider from min to max in steps of step, its value shown with the format string. Every
 * change the user makes is reported at once, so the caller can preview it; the two touch
 * callbacks run when a drag starts and ends. reset() goes back to the initial value.
 */
class SliderPickerDialog(
    private val initial: Double,
    private val min: Double,
    private val max: Double,
    private val step: Int,
    @param:StringRes private val format: Int,
    private val onValueChange: (Number) -> Unit,
    private val onStartTouch: () -> Unit,
    private val onStopTouch: () -> Unit,
) : PickerDialog {
    private lateinit var binding: DialogSliderBinding

    override fun buildView(layoutInflater: LayoutInflater): View {
        binding = DialogSliderBinding.inflate(layoutInflater)
        binding.seekBar.valueFrom = min.toFloat()
        binding.seekBar.valueTo = max.toFloat()
        binding.seekBar.stepSize = step.toFloat()
        // fromUser is false for values set in code, so the number setter and the initial value
        // update the label without calling onValueChange.
        binding.seekBar.addOnChangeListener { _, value, fromUser ->
            updateText(value.toDouble())
            if (fromUser) onValueChange(value)
        }
        binding.seekBar.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) = onStartTouch()
            override fun onStopTrackingTouch(slider: Slider) = onStopTouch()
        })
        // Set after the listeners are added, so the label shows it. The slider rejects a value
        // that isn't min plus a whole number of steps.
        number = initial
        return binding.root
    }

    private fun updateText(value: Double) {
        // The format receives a Double, so it needs a floating conversion such as %.1f; %d would
        // throw.
        binding.textView.text = binding.root.context.getString(format, value)
    }

    override var number: Double
        get() = binding.seekBar.value.toDouble()
        set(v) {
            binding.seekBar.value = v.coerceIn(min, max).toFloat()
            updateText(binding.seekBar.value.toDouble())
        }

    fun reset() {
        number = initial
        // Called directly, because a change made through the setter isn't from the user and so
        // reports nothing.
        onValueChange(initial)
    }
}

/*
 * Lets the user pick a decimal between min and max with a slider whose positions are whole step
 * indices, not values. buildView must run before number is read or set, because both use the
 * binding it inflates.
 */
package `is`.xyz.mpv

import android.view.LayoutInflater
import android.view.View
import com.google.android.material.slider.Slider
import `is`.xyz.mpv.databinding.DialogSliderBinding

class FloatPickerDialog(
    private val min: Float,
    private val max: Float,
    private val step: Float = 0.1f,
) : PickerDialog {
    private lateinit var binding: DialogSliderBinding

    override fun buildView(layoutInflater: LayoutInflater): View {
        binding = DialogSliderBinding.inflate(layoutInflater)
        // The slider counts steps rather than values: min 0.5, max 2 and step 0.1 give positions 0
        // to 15.
        binding.seekBar.valueTo = (max - min) / step
        binding.seekBar.stepSize = 1f
        binding.seekBar.addOnChangeListener(Slider.OnChangeListener { _, value, _ ->
            val v = (min + value * step)
            binding.textView.text = String.format("%.1f", v)
        })
        return binding.root
    }

    /**
     * Adds in BigDecimal, so that min plus index times step does not pick up float noise.
     */
    override var number: Double
        get() = (min.toBigDecimal() + binding.seekBar.value.toBigDecimal() * step.toBigDecimal()).toDouble()
        set(v) {
            val clamped = v.coerceIn(min.toDouble(), max.toDouble()).toFloat()
            // Snaps to the nearest step: 1.04 with min 0.5 and step 0.1 gives round(5.4) = 5,
            // which is shown as 1.0.
            binding.seekBar.value =  Math.round((clamped - min)  / step).toFloat()
            binding.textView.text = String.format("%.1f", min + binding.seekBar.value * step)
        }
}

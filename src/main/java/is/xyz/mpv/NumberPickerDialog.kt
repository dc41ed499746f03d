/*
 * Picks an integer through a slider that starts at 0, shifting by min on the way in and on the way
 * out.
 */
package `is`.xyz.mpv

import android.view.LayoutInflater
import android.view.View
import com.google.android.material.slider.Slider
import `is`.xyz.mpv.databinding.DialogSliderBinding
import kotlin.math.roundToInt

/**
 * Whole numbers from min to max. The slider holds the offset from min in steps of 1.
 */
class NumberPickerDialog(
    private val min: Int,
    private val max: Int,
) : PickerDialog {
    private lateinit var binding: DialogSliderBinding

    override fun buildView(layoutInflater: LayoutInflater): View {
        binding = DialogSliderBinding.inflate(layoutInflater)
        // valueFrom keeps the slider's default of 0, so the range is 0..max-min. With min 1 and
        // max 10 the range is 0..9, and slider value 4 means 5.
        binding.seekBar.valueTo = (max - min).toFloat()
        binding.seekBar.stepSize = 1f
        binding.seekBar.addOnChangeListener(Slider.OnChangeListener { _, value, _ ->
            binding.textView.text = (min + value.roundToInt()).toString()
        })
        return binding.root
    }

    override var number: Double
        get() = (min + binding.seekBar.value.roundToInt()).toDouble()
        set(v) {
            // Rounded, then clamped: 12.6 with max 10 becomes 13, then 10, and the slider is set
            // to 10 minus min.
            val clamped = v.roundToInt().coerceIn(min, max)
            binding.seekBar.value = (clamped - min).toFloat()
            binding.textView.text = clamped.toString()
        }
}

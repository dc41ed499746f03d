/*
 * Builds a view with two numeric fields, each with minus and plus buttons, for a primary delay and
 * an optional secondary delay kept within rangeMin to rangeMax. buildView must run first, because
 * it inflates the binding that both delay properties read and write. The delays are stored only as
 * field text. Typed values outside the range are replaced with the clamped value. The buttons step
 * from the current value by STEP, or from zero when the field holds no number.
 */
package `is`.xyz.mpv

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import `is`.xyz.mpv.databinding.DialogDecimalBinding

class SubDelayDialog(private val rangeMin: Double, private val rangeMax: Double) {
    companion object {
        private const val STEP = 1.0
    }

    /**
     * Set by buildView; reading primaryDelay or secondaryDelay before it runs throws.
     */
    private lateinit var binding: DialogDecimalBinding

    /**
     * Empty or non-numeric text is left as typed. With a max of 100, typing 150 rewrites the field
     * to "100.0". That rewrite fires afterTextChanged again, but the value is now in range, so no
     * further edit happens.
     */
    private fun handleTextChange(s: String?, editText: EditText) {
        val v = s?.toDoubleOrNull() ?: return
        val clamped = v.coerceIn(rangeMin, rangeMax)
        if (clamped != v) {
            editText.setText(clamped.toString())
        }
    }

    fun buildView(layoutInflater: LayoutInflater): View {
        binding = DialogDecimalBinding.inflate(layoutInflater)

        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = handleTextChange(s?.toString(), binding.editText)
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.editText2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = handleTextChange(s?.toString(), binding.editText2)
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        fun adjustPrimary(step: Double) {
            // A field holding "2.5" with a step of -1 becomes 1.5. An empty field starts from 0.0,
            // so minus gives -1.0 if the range allows it.
            primaryDelay = ((primaryDelay ?: 0.0) + step).coerceIn(rangeMin, rangeMax)
        }

        fun adjustSecondary(step: Double) {
            secondaryDelay = ((secondaryDelay ?: 0.0) + step).coerceIn(rangeMin, rangeMax)
        }

        binding.btnMinus.setOnClickListener { adjustPrimary(-STEP) }
        binding.btnPlus.setOnClickListener { adjustPrimary(STEP) }
        binding.btnMinus2.setOnClickListener { adjustSecondary(-STEP) }
        binding.btnPlus2.setOnClickListener { adjustSecondary(STEP) }

        return binding.root
    }

    var primaryDelay: Double?
        get() = binding.editText.text.toString().toDoubleOrNull()
        set(v) {
            // Callers must pass a non-null value, because null throws here.
            binding.editText.setText(v!!.toString())
        }

    var secondaryDelay: Double?
        get() = binding.editText2.text.toString().toDoubleOrNull()
        set(v) {
            // Null hides both labels and the second row and leaves its text unchanged, so the
            // getter can still parse the old text. A value shows them and fills the field.
            for (it in arrayOf(binding.label1, binding.label2, binding.rowSecondary)) {
                it.visibility = if (v != null) View.VISIBLE else View.GONE
            }
            if (v != null)
                binding.editText2.setText(v.toString())
        }
}

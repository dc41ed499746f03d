/*
 * Connects six sliders in the player's side panel to the mpv video properties contrast,
 * brightness, gamma, saturation, sharpen and hue. bindListener sets up slider ranges and
 * listeners, and showHUD reads each property from MPVLib into its slider before opening the panel.
 * A user drag writes the new value to mpv and to the default SharedPreferences, then updates the
 * label. Reset buttons do the same with zero. Six parallel arrays share one index per property.
 */
package `is`.xyz.mpv.manager

import android.content.Context
import android.view.MotionEvent
import androidx.core.content.edit
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import com.google.android.material.slider.Slider
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.R
import `is`.xyz.mpv.databinding.PlayerBinding

class VideoParamManager(
    private val context: Context,
    private val binding: PlayerBinding,
    private val playerManager: PlayerManager
) {

    /**
     * This order fixes the shared index for paramRanges, sliders, valueTexts, resetButtons and
     * titles, so reordering any one array alone pairs a property with the wrong view.
     */
    private val paramProps = arrayOf("contrast", "brightness", "gamma", "saturation", "sharpen", "hue")
    /**
     * Each Triple is (min, max, step). bindListener applies it to the slider at the same index,
     * and refreshSliders rounds and clamps mpv values to it.
     */
    private val paramRanges = arrayOf(
        Triple(-100f, 100f, 1f), // contrast
        Triple(-100f, 100f, 1f), // brightness
        Triple(-100f, 100f, 1f), // gamma
        Triple(-100f, 100f, 1f), // saturation
        Triple(-10f, 10f, 0.1f), // sharpen
        Triple(-100f, 100f, 1f)  // hue
    )

    private val sliders by lazy {
        arrayOf(binding.sliderContrast, binding.sliderBrightness, binding.sliderGamma, binding.sliderSaturation, binding.sliderSharpness, binding.sliderHue)
    }

    private val valueTexts by lazy {
        arrayOf(binding.tvContrastValue, binding.tvBrightnessValue, binding.tvGammaValue, binding.tvSaturationValue, binding.tvSharpnessValue, binding.tvHueValue)
    }

    private val resetButtons by lazy {
        arrayOf(binding.btnResetContrast, binding.btnResetBrightness, binding.btnResetGamma, binding.btnResetSaturation, binding.btnResetSharpness, binding.btnResetHue)
    }

    private val titles by lazy {
        arrayOf(
            context.getString(R.string.contrast),
            context.getString(R.string.video_brightness),
            context.getString(R.string.gamma),
            context.getString(R.string.saturation),
            context.getString(R.string.sharpness),
            context.getString(R.string.hue)
        )
    }

    /**
     * Each call adds more change and slider-touch listeners to every slider rather than replacing
     * them.
     */
    fun bindListener() {
        binding.videoParamsEntryItem.setOnClickListener {
            showHUD()
        }

        binding.btnBackToMenu.setOnClickListener {
            hideHUD()
        }

        binding.btnResetVideoParams.setOnClickListener {
            resetAll()
        }

        resetButtons.forEachIndexed { index, button ->
            button.setOnClickListener {
                resetParam(index)
            }
        }

        sliders.forEachIndexed { index, s ->
            val (min, max, step) = paramRanges[index]
            // The range and step are set before any value is assigned, because a Material Slider
            // rejects a value outside its range or off its step.
            s.valueFrom = min
            s.valueTo = max
            s.stepSize = step
            s.setTickVisible(false)

            // Keep the drawer from stealing the slider's drag gesture
            s.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    binding.drawerLayout.requestDisallowInterceptTouchEvent(true)
                }
                // Returning false leaves the event unconsumed, so the slider still handles the
                // drag itself.
                false
            }

            s.addOnChangeListener { _, value, fromUser ->
                if (fromUser) {
                    // The fromUser check skips changes made in code by refreshSliders and
                    // resetParam, so those are not written back to mpv or prefs a second time.
                    val param = paramProps[index]
                    MPVLib.setPropertyDouble(param, value.toDouble())
                    saveVideoParam(param, value.toDouble())
                    updateValueText(index, value)
                }
            }

            s.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {
                    // While the thumb is dragged, the end drawer is locked open and the sidebar
                    // fades to 0.2 alpha over 200 ms. onStopTrackingTouch unlocks the drawer and
                    // restores full opacity.
                    binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, GravityCompat.END)
                    binding.sidebarContainer.animate().alpha(0.2f).setDuration(200).start()
                }

                override fun onStopTrackingTouch(slider: Slider) {
                    binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END)
                    binding.sidebarContainer.animate().alpha(1.0f).setDuration(200).start()
                }
            })
        }
    }

    private fun showHUD() {
        // Sliders are filled first, so the panel opens showing values read from mpv at that
        // moment.
        refreshSliders()
        (context as MPVActivity).showSubMenu(binding.videoParamHud)
    }

    private fun hideHUD() {
        (context as MPVActivity).hideSubMenu(binding.videoParamHud)
    }

    private fun refreshSliders() {
        paramProps.forEachIndexed { index, param ->
            val value = (MPVLib.getPropertyDouble(param) ?: 0.0).toFloat()
            // For example, sharpen 0.37 gives 0.37/0.1 = 3.7, which rounds to 4 and becomes 0.4;
            // contrast 150 is clamped to 100. The label gets the raw value, so it can differ from
            // the slider position.
            val safeValue = roundToMultiple(value, paramRanges[index].third)
                .coerceIn(paramRanges[index].first, paramRanges[index].second)

            sliders[index].value = safeValue
            updateValueText(index, value)
        }
    }

    private fun resetAll() {
        paramProps.indices.forEach { resetParam(it) }
    }

    private fun resetParam(index: Int) {
        val param = paramProps[index]
        // Writes zero to mpv, prefs, slider and label in turn. Setting the slider here reports
        // fromUser false, so the change listener does not repeat the writes.
        MPVLib.setPropertyDouble(param, 0.0)
        saveVideoParam(param, 0.0)
        sliders[index].value = 0f
        updateValueText(index, 0f)
    }

    private fun updateValueText(index: Int, value: Float) {
        // Sharpen shows one decimal to match its 0.1 step, while the others show whole numbers, so
        // 12.0 becomes "12".
        val format = if (paramProps[index] == "sharpen") "%.1f" else "%.0f"
        valueTexts[index].text = "${titles[index]}: ${String.format(format, value)}"
    }

    /**
     * Stores the value narrowed to Float under "video_param_" plus the property name, for example
     * video_param_gamma.
     */
    fun saveVideoParam(key: String, value: Double) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit {
            putFloat("video_param_$key", value.toFloat())
        }
    }

    private fun roundToMultiple(value: Float, multiple: Float): Float {
        // Math.round on a Float returns an Int, which is scaled back by the step.
        return Math.round(value / multiple) * multiple
    }
}

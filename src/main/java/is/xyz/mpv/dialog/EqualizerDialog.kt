/*
 * Builds an mpv audio filter chain (five-band equalizer, loudness normalization, surround and
 * impulse-response reverb) from saved settings and from an editing dialog, then sends it through
 * MPVLib. The companion reads SharedPreferences into EqualizerSettings and turns them into
 * labelled "af" entries. A dialog instance keeps a working copy in its _current* fields, and
 * buildView must run first because it inflates the binding, wires the listeners, loads the
 * settings and applies them. Each listener updates those fields, refreshes the view and reapplies.
 * Only ok() writes back to preferences. The preset objects in presetsList are shared, and the
 * custom preset's values list is changed in place.
 */
package `is`.xyz.mpv.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.ThemeUtils
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.R
import `is`.xyz.mpv.databinding.DialogEqualizerBinding
import `is`.xyz.mpv.model.Equalizer
import java.io.File
import java.util.Collections
import java.util.Locale

class EqualizerDialog(private val context: Context) {
    companion object {
        val PREF_NAME = "equalizer_settings"
        val PREF_ENABLE_EQUALIZER = "enable_equalizer"
        val PREF_CURRENT_PRESET = "pref_current_preset"
        val PREF_CUSTOM_VALUES = "custom_values"
        val PREF_ENABLE_NORMALIZATION = "enable_normalization"
        val PREF_ENABLE_SURROUND = "enable_surround"
        val PREF_ENABLE_REVERB = "enable_reverb"
        val PREF_REVERB_IR_PATH = "reverb_ir_path"
        val PREF_REVERB_IR_NAME = "reverb_ir_name"
        /**
         * Centre frequency in Hz for each band, so values[i] of a preset is the gain at
         * frequencies[i].
         */
        private val frequencies = listOf(80, 250, 1000, 4000, 12000)
        private val defaultWidths = listOf(60, 100, 400, 2000, 6000)

        // Band gains are stored in tenths of a dB offset by 120, so 120 means 0 dB.
        // [values] must have a length of 5, one entry per band frequency.
        val presetsList = listOf(
            Equalizer("custom", R.id.preset_custom, mutableListOf(120, 120, 120, 120, 120)),
            Equalizer("flat", R.id.preset_flat, mutableListOf(120, 120, 120, 120, 120)),
            Equalizer("rock",R.id.preset_rock, mutableListOf(156, 138, 114, 138, 126)),
            Equalizer("classical",R.id.preset_classical, mutableListOf(126, 120, 132, 138, 144)),
            Equalizer("dance",R.id.preset_dance, mutableListOf(168, 132, 108, 132, 144)),
            Equalizer("jazz",R.id.preset_jazz, mutableListOf(132, 138, 126, 132, 132)),
            Equalizer("pop",R.id.preset_pop, mutableListOf(144, 132, 120, 126, 138)),
            Equalizer("vocal",R.id.preset_vocal, mutableListOf(108, 132, 144, 126, 114)),
            Equalizer("rnb",R.id.preset_rnb, mutableListOf(150, 144, 126, 132, 132)),
            Equalizer("electronic",R.id.preset_electronic, mutableListOf(162, 126, 102, 144, 150)),
            Equalizer("bass",R.id.preset_bass, mutableListOf(180, 138, 96, 108, 120)),
            Equalizer("treble",R.id.preset_treble, mutableListOf(102, 114, 120, 150, 156)),
            Equalizer("acoustic",R.id.preset_acoustic, mutableListOf(126, 126, 138, 132, 132)),
            Equalizer("small_speaker",R.id.preset_small_speaker, mutableListOf(168, 138, 132, 144, 138)),
            Equalizer("live",R.id.preset_live, mutableListOf(138, 132, 138, 144, 138)),
            Equalizer("party",R.id.preset_party, mutableListOf(162, 144, 120, 138, 150)),
        )

        /**
         * Converts stored values to dB and joins them into a firequalizer gain_entry list, so
         * rock's first value 156 gives (156-120)*0.1 = 3.6 and "entry(80,3.6)". Locale.US keeps a
         * dot as the decimal mark, so the number never contains a comma that the comma-joined af
         * list would split on.
         */
        private fun buildEqString(equalizer: Equalizer): String {
            val entryList = equalizer.values.mapIndexed { i, v ->
                val gain = (v - 120) * 0.1f
                "entry(${frequencies[i]},${"%.1f".format(Locale.US, gain)})"
            }
            val entry = entryList.joinToString(";")
            return "lavfi=[firequalizer=gain_entry='${entry}':zero_phase=true]"
        }

        private fun apply(
            equalizer: Equalizer,
            enabledEqualizer: Boolean,
            enabledNormalization: Boolean,
            enabledSurround: Boolean,
            enabledReverb: Boolean,
            reverbIrPath: String,
        ) {
            // Filters are added in a fixed order (eq, norm, surround, reverb), and each carries an
            // @label so it can be removed by name.
            val afList = mutableListOf<String>()

            // A preset with every band at 120 (flat, or custom at zero) adds no equalizer filter
            // even when the equalizer is enabled.
            if (equalizer.values.any { it != 120 } && enabledEqualizer) {
                afList.add("@eq:${buildEqString(equalizer)}")
            }

            if (enabledNormalization) {
                afList.add("@norm:lavfi=[dynaudnorm=f=75:g=25:p=0.55]")
            }

            if (enabledSurround) {
                afList.add("@surround:lavfi=[surround]")
            }

            // Reverb is added only when it is enabled and the impulse-response file exists on
            // disk; otherwise the chain is built without it.
            if (enabledReverb && reverbIrPath.isNotEmpty() && File(reverbIrPath).exists()) {
                afList.add("@reverb:lavfi=[amovie='$reverbIrPath'[ir];[in][ir]afir=dry=7:wet=3[out]]")
            }

            // With nothing to add, each labelled filter is removed one by one instead of setting
            // an empty chain.
            if (afList.isEmpty()) {
                MPVLib.command(arrayOf("af", "remove", "@eq"))
                MPVLib.command(arrayOf("af", "remove", "@norm"))
                MPVLib.command(arrayOf("af", "remove", "@surround"))
                MPVLib.command(arrayOf("af", "remove", "@reverb"))
            } else {
                // "af set" replaces the whole filter list, so any labelled filter left out of
                // afList is dropped from mpv.
                MPVLib.command(arrayOf("af", "set", afList.joinToString(",")))
            }
        }

        /**
         * Parses the comma-separated custom gains, such as "120,150,120,120,120". A non-numeric
         * entry makes toInt throw.
         */
        private fun loadCustomSettings(context: Context): List<Int> {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            // Default to 0 dB (120) on every band
            val customValuesString = requireNotNull(prefs.getString(PREF_CUSTOM_VALUES, "120,120,120,120,120"))
            return customValuesString.split(",").map { it.toInt() }
        }

        private fun loadSettings(context: Context): EqualizerSettings {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

            // A stored preset name that matches no entry in presetsList throws. The default "flat"
            // applies when nothing has been saved.
            val equalizerName = requireNotNull(prefs.getString(PREF_CURRENT_PRESET, "flat"))
            val equalizer = presetsList.find { it.name == equalizerName }
                ?: throw IllegalArgumentException("Unknown preset name: $equalizerName")
            // For custom, the shared preset's list is refilled in place, so every holder of the
            // custom preset sees the stored values.
            if (equalizerName == "custom") {
                equalizer.values.clear()
                equalizer.values.addAll(loadCustomSettings(context))
            }

            val enabledEqualizer = prefs.getBoolean(PREF_ENABLE_EQUALIZER, false)
            val enabledNormalization = prefs.getBoolean(PREF_ENABLE_NORMALIZATION, false)
            val enabledSurround = prefs.getBoolean(PREF_ENABLE_SURROUND, false)
            val enabledReverb = prefs.getBoolean(PREF_ENABLE_REVERB, false)
            val reverbIrPath = prefs.getString(PREF_REVERB_IR_PATH, "") ?: ""
            val reverbIrName = prefs.getString(PREF_REVERB_IR_NAME, "") ?: ""

            return EqualizerSettings(
                equalizer,
                enabledEqualizer,
                enabledNormalization,
                enabledSurround,
                enabledReverb,
                reverbIrPath,
                reverbIrName
            )
        }

        /**
         * Reads the stored settings and pushes the resulting filter chain to mpv, with no dialog
         * or view involved.
         */
        fun applySettings(context: Context) {
            val settings = loadSettings(context)
            apply(
                settings.equalizer,
                settings.enabledEqualizer,
                settings.enabledNormalization,
                settings.enabledSurround,
                settings.enabledReverb,
                settings.reverbIrPath,
            )
        }
    }

    /**
     * Snapshot of everything loadSettings reads. reverbIrName is display text only and apply never
     * reads it.
     */
    data class EqualizerSettings(
        val equalizer: Equalizer,
        val enabledEqualizer: Boolean,
        val enabledNormalization: Boolean,
        val enabledSurround: Boolean,
        val enabledReverb: Boolean,
        val reverbIrPath: String,
        val reverbIrName: String
    )

    /**
     * realtimeApply comes from the app's default preferences and is read once, so changing it
     * takes effect only for a newly built dialog.
     */
    private val settingPref = PreferenceManager.getDefaultSharedPreferences(context)
    private val realtimeApply = settingPref.getBoolean("equalizer_realtime_drag", false)
    private val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Called when the user taps the IR file button. The owner can report the chosen file back
     * through setIrFile.
     */
    var onRequestFilePick: (() -> Unit)? = null

    /**
     * Assigned in buildView, so using the view-related methods before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: DialogEqualizerBinding
    private val eqBands = mutableListOf<Slider>()
    private val eqValues = mutableListOf<TextView>()
    private val presetButtons = mutableListOf<MaterialButton>()
    /**
     * Always points at an entry of presetsList rather than a copy, so editing its values changes
     * the shared preset.
     */
    private lateinit var _currentEqualizer: Equalizer
    private var _currentEnabledEqualizer: Boolean = false
    private var _currentEnabledNormalization: Boolean = false
    private var _currentEnabledSurround: Boolean = false
    private var _currentEnabledReverb: Boolean = false
    private var _currentIrPath: String = ""
    private var _currentIrName: String = ""


    private fun apply() {
        EqualizerDialog.apply(
            _currentEqualizer,
            _currentEnabledEqualizer,
            _currentEnabledNormalization,
            _currentEnabledSurround,
            _currentEnabledReverb,
            _currentIrPath,
        )
    }

    /**
     * refreshProgress is false when a slider is being dragged, so its position is not written back
     * while the user moves it.
     */
    private fun updateEqualizerView(refreshProgress: Boolean = true) {
        val equalizer = this._currentEqualizer

        equalizer.values.forEachIndexed { i, it ->
            if (refreshProgress) {
                eqBands[i].value = it * 1f
            }
            // Label shows the gain in dB: a stored 138 becomes "1.8 dB".
            eqValues[i].text = String.format("%.1f dB", (it - 120) * 0.1f)
        }

        // Highlight the selected preset
        presetButtons.forEach { button ->
            val selected = button.id == _currentEqualizer.resId
            // The button whose id matches the current preset's resId gets primary colours, and all
            // others get surface colours.
            button.backgroundTintList = ColorStateList.valueOf(
                if (selected) ThemeUtils.getThemeAttrColor(context, R.attr.colorPrimary)
                else ThemeUtils.getThemeAttrColor(context, R.attr.colorSurfaceContainer)
            )
            button.setTextColor(
                if (selected) ThemeUtils.getThemeAttrColor(context, R.attr.colorOnPrimary)
                else ThemeUtils.getThemeAttrColor(context, R.attr.colorOnSurface)
            )
        }
        // Disable/Enable controls
        eqBands.forEach { it.isEnabled = _currentEnabledEqualizer }
        // Sliders and preset buttons are disabled together whenever the equalizer switch is off.
        presetButtons.forEach { it.isEnabled = _currentEnabledEqualizer }

        // Disable/Enable other controls
        binding.switchEnableReverb.isEnabled = _currentIrPath.isNotEmpty()
        // Without an IR file, reverb is forced off. If the switch was checked, unchecking it runs
        // its listener, which reapplies the chain.
        if (_currentIrPath.isEmpty()) {
            _currentEnabledReverb = false
            binding.switchEnableReverb.isChecked = false
        }
        binding.reverbIrFileName.text = _currentIrName.ifEmpty {
            context.getString(R.string.no_file_selected)
        }
    }

    fun buildView(inflater: LayoutInflater): View {
        binding = DialogEqualizerBinding.inflate(inflater)

        // List order matters: eqBands[i] and eqValues[i] must match values[i] and frequencies[i].
        eqBands.add(binding.eqBand1)
        eqBands.add(binding.eqBand2)
        eqBands.add(binding.eqBand3)
        eqBands.add(binding.eqBand4)
        eqBands.add(binding.eqBand5)

        eqValues.add(binding.eqValue1)
        eqValues.add(binding.eqValue2)
        eqValues.add(binding.eqValue3)
        eqValues.add(binding.eqValue4)
        eqValues.add(binding.eqValue5)

        presetButtons.add(binding.presetCustom)
        presetButtons.add(binding.presetFlat)
        presetButtons.add(binding.presetRock)
        presetButtons.add(binding.presetClassical)
        presetButtons.add(binding.presetDance)
        presetButtons.add(binding.presetJazz)
        presetButtons.add(binding.presetPop)
        presetButtons.add(binding.presetVocal)
        presetButtons.add(binding.presetRnb)
        presetButtons.add(binding.presetElectronic)
        presetButtons.add(binding.presetBass)
        presetButtons.add(binding.presetTreble)
        presetButtons.add(binding.presetAcoustic)
        presetButtons.add(binding.presetSmallSpeaker)
        presetButtons.add(binding.presetLive)
        presetButtons.add(binding.presetParty)

        // Preset Listeners
        presetsList.forEach { equalizer ->
            binding.root.findViewById<Button>(equalizer.resId)
                .setOnClickListener { _ ->
                    _currentEqualizer = equalizer

                    // Choosing custom reloads the stored gains, which replaces slider edits that
                    // have not been saved with ok().
                    if (equalizer.name == "custom") {
                        _currentEqualizer.values.clear()
                        _currentEqualizer.values.addAll(loadCustomSettings(context))
                    }

                    updateEqualizerView()
                    apply()
                }
        }

        // Slider Listeners
        eqBands.forEachIndexed { i, slider ->
            slider.addOnChangeListener { _, v, fromUser ->
                if (fromUser) {
                    // Any slider drag switches to the custom preset, which is seeded with the
                    // previous preset's gains before the dragged band changes. On rock, moving
                    // band 2 to 150 gives custom 156,150,114,138,126.
                    val oldEqualizer = _currentEqualizer
                    _currentEqualizer =
                        EqualizerDialog.presetsList.find { it.name == "custom" }
                            ?: throw IllegalArgumentException("Custom preset not found")
                    _currentEqualizer.values.indices.forEach {
                        _currentEqualizer.values[it] = oldEqualizer.values[it]
                    }
                    _currentEqualizer.values[i] = v.toInt()
                    updateEqualizerView(false)

                    // In real-time mode every value change reapplies the filters; otherwise the
                    // chain is applied once, when the finger lifts.
                    if (realtimeApply) {
                        apply()
                    }
                }
            }
            slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(touchedSlider: Slider) {}

                override fun onStopTrackingTouch(touchedSlider: Slider) {
                    if (!realtimeApply) {
                        apply()
                    }
                }
            })
        }

        // Switch Listeners
        binding.switchEnableEqualizer
            .setOnCheckedChangeListener { _, isChecked ->
                _currentEnabledEqualizer = isChecked
                // The view is refreshed so the sliders and preset buttons follow the new enabled
                // state.
                updateEqualizerView()
                apply()
            }
        binding.switchAudioNormalization
            .setOnCheckedChangeListener { _, isChecked ->
                _currentEnabledNormalization = isChecked
                apply()
            }
        binding.switchSurroundSound
            .setOnCheckedChangeListener { _, isChecked ->
                _currentEnabledSurround = isChecked
                apply()
            }
        binding.switchEnableReverb
            .setOnCheckedChangeListener { _, isChecked ->
                _currentEnabledReverb = isChecked
                apply()
            }
        binding.btnSelectIrFile.setOnClickListener {
            // Let the owner of this dialog handle file picking
            onRequestFilePick?.invoke()
        }

        // Initialize state
        val settings = EqualizerDialog.loadSettings(context)
        // Fields are set before the switch states because the listeners are already attached. Each
        // switch whose state changes fires its listener, and that listener reads these fields when
        // it calls apply.
        _currentEqualizer = settings.equalizer
        _currentEnabledEqualizer = settings.enabledEqualizer
        _currentEnabledNormalization = settings.enabledNormalization
        _currentEnabledSurround = settings.enabledSurround
        _currentEnabledReverb = settings.enabledReverb
        _currentIrPath = settings.reverbIrPath
        _currentIrName = settings.reverbIrName
        binding.switchEnableEqualizer.isChecked = _currentEnabledEqualizer
        binding.switchAudioNormalization.isChecked =
            _currentEnabledNormalization
        binding.switchSurroundSound.isChecked = _currentEnabledSurround
        binding.switchEnableReverb.isChecked = _currentEnabledReverb
        // Runs after the switches are set, so the reverb switch is disabled and unchecked when no
        // IR path was stored.
        updateEqualizerView()
        apply()

        return binding.root
    }

    fun cancel() {
    }

    /**
     * Stores the working state. Custom gains are written only when custom is current, so choosing
     * another preset keeps the earlier saved custom values.
     */
    fun ok() {
        prefs.edit {
            putBoolean(PREF_ENABLE_EQUALIZER, _currentEnabledEqualizer)
            putBoolean(PREF_ENABLE_NORMALIZATION, _currentEnabledNormalization)
            putBoolean(PREF_ENABLE_SURROUND, _currentEnabledSurround)
            putBoolean(PREF_ENABLE_REVERB, _currentEnabledReverb)
            putString(PREF_REVERB_IR_PATH, _currentIrPath)
            putString(PREF_REVERB_IR_NAME, _currentIrName)
            putString(PREF_CURRENT_PRESET, _currentEqualizer.name)
            if (_currentEqualizer.name == "custom") {
                putString(PREF_CUSTOM_VALUES, _currentEqualizer.values.joinToString(","))
            }
        }
    }

    fun reset() {
        // On custom, every band is reset to 120 in the shared list; on any other preset, the
        // dialog switches to flat. Either way nothing is stored until ok().
        if (this._currentEqualizer.name == "custom") {
            this._currentEqualizer =
                EqualizerDialog.presetsList.find { it.name == "custom" }
                    ?: throw IllegalArgumentException("Flat preset not found")
            Collections.fill(this._currentEqualizer.values, 120)
        } else {
            this._currentEqualizer =
                EqualizerDialog.presetsList.find { it.name == "flat" }
                    ?: throw IllegalArgumentException("Flat preset not found")
        }
        this.updateEqualizerView()
        this.apply()
    }

    // Sets the impulse response file used for the reverb filter
    fun setIrFile(path: String, name: String) {
        // An empty path disables and unchecks the reverb switch through updateEqualizerView, and
        // the chain is reapplied with the new file.
        this._currentIrPath = path
        this._currentIrName = name
        this.updateEqualizerView()
        this.apply()
    }
}

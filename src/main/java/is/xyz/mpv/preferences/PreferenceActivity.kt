/*
 * Runs the settings screen: an activity that puts a root preference fragment in one container and,
 * when a preference names a fragment class, swaps that fragment in on the back stack and shows the
 * preference's title as the toolbar subtitle. When the back stack empties, the subtitle falls back
 * to the home label. The subtitle is saved in the instance state because restored fragments do not
 * rebuild it. Several nested fragments only inflate an XML screen, while the gesture and subtitle
 * fragments read stored values to set visibility and summaries and open picker dialogs that write
 * the chosen values back.
 */
package `is`.xyz.mpv.preferences

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.edit
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import `is`.xyz.mpv.NumberPickerDialog
import `is`.xyz.mpv.FloatPickerDialog
import `is`.xyz.mpv.R
import `is`.xyz.mpv.SpeedPickerDialog
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.ActivityPreferenceBinding
import `is`.xyz.mpv.utils.DialogUtils
import `is`.xyz.mpv.utils.formatNumber

/**
 * Acts as the fragment-start callback for its preference fragments, a shared-preference listener
 * and a back-stack listener, so the toolbar subtitle stays in step with whichever screen is in
 * preference_container.
 */
class PreferenceActivity :
    BaseActivity<ActivityPreferenceBinding>(),
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
    SharedPreferences.OnSharedPreferenceChangeListener,
    FragmentManager.OnBackStackChangedListener
{
    // Default shared preferences, assigned in onCreate and kept so onDestroy can unregister the
    // same instance it registered.
    private lateinit var preferences: SharedPreferences

    // Root screen shown on a fresh start; its entries that name a fragment class are routed to
    // onPreferenceStartFragment on the activity.
    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences_root, rootKey)

            findPreference<Preference>("pref_about")
                ?.setOnPreferenceClickListener {
                    val intent = Intent(requireContext(), AboutActivity::class.java)
                    // Limiting the intent to this app's own package means it resolves only to the
                    // AboutActivity in this app.
                    intent.setPackage(requireContext().packageName)
                    startActivity(intent)
                    // Returning true reports the click as handled.
                    true
                }
        }

        /**
         * Every fragment here repeats this setup: turning off padding clipping lets rows scroll
         * through the list's padding, and the vertical scrollbar is hidden.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            listView.apply {
                clipToPadding = false
                isVerticalScrollBarEnabled = false
            }
        }
    }


    // Inflates pref_advanced only; its widgets store their own values, with no extra listeners.
    class AdvancePreference : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_advanced, rootKey)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            listView.apply {
                clipToPadding = false
                isVerticalScrollBarEnabled = false
            }
        }
    }

    // Inflates pref_developer only, with no listeners of its own.
    class DeveloperPreference : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_developer, rootKey)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            listView.apply {
                clipToPadding = false
                isVerticalScrollBarEnabled = false
            }
        }
    }

    // Inflates pref_general only, with no listeners of its own.
    class GeneralPreference : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_general, rootKey)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            listView.apply {
                clipToPadding = false
                isVerticalScrollBarEnabled = false
            }
        }
    }

    // Gesture settings, where some entries are shown or hidden depending on which gesture actions
    // are chosen.
    class GesturePreference : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_gestures, rootKey)

            // With no touchscreen feature, each direct child of the screen is disabled so the user
            // cannot edit touch gestures.
            if (!requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
                preferenceScreen.let {
                    for (i in 0 until it.preferenceCount)
                        it.getPreference(i).isEnabled = false
                }
            }

            // Summary and visibility are set once from the stored values (speed defaults to 1);
            // after that the listeners below keep them current.
            val customSpeedPref = findPreference<Preference>("custom_speed_value")
            val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
            updateSpeedSummary(customSpeedPref, pref.getFloat("custom_speed_value", 1f))
            updateCustomSpeedVisibility(pref, customSpeedPref)
            // A change listener runs before the new value is stored, so the changed side is read
            // from newValue and the other side from prefs. For example, if left becomes
            // apply_custom_speed while right is none, the entry is shown.
            findPreference<ListPreference>("gesture_long_press_left")
                ?.setOnPreferenceChangeListener { _, newValue ->
                    val rightGesture = pref.getString("gesture_long_press_right", "none")
                    customSpeedPref?.isVisible = newValue == "apply_custom_speed" || rightGesture == "apply_custom_speed"
                    // Returning true lets the new list value be saved.
                    true
                }
            findPreference<ListPreference>("gesture_long_press_right")
                ?.setOnPreferenceChangeListener { _, newValue ->
                    val leftGesture = pref.getString("gesture_long_press_left", "none")
                    customSpeedPref?.isVisible = leftGesture == "apply_custom_speed" || newValue == "apply_custom_speed"
                    true
                }

            // The help text follows the same rule for tap gestures: it is visible when any of
            // left, center or right is "custom", with the changed slot taken from newValue.
            val customHelpPref = findPreference<Preference>("gesture_custom_helptext")
            updateCustomHelpVisibility(pref, customHelpPref)
            // If left changes to custom while center and right stay none, the help text becomes
            // visible. If left then changes away from custom, it is hidden again.
            findPreference<ListPreference>("gesture_tap_left")
                ?.setOnPreferenceChangeListener { _, newValue ->
                    val centerGesture = pref.getString("gesture_tap_center", "none")
                    val rightGesture = pref.getString("gesture_tap_right", "none")
                    customHelpPref?.isVisible = newValue == "custom" || centerGesture == "custom" || rightGesture == "custom"
                    true
                }
            findPreference<ListPreference>("gesture_tap_center")
                ?.setOnPreferenceChangeListener { _, newValue ->
                    val leftGesture = pref.getString("gesture_tap_left", "none")
                    val rightGesture = pref.getString("gesture_tap_right", "none")
                    customHelpPref?.isVisible = leftGesture == "custom" || newValue == "custom" || rightGesture == "custom"
                    true
                }
            findPreference<ListPreference>("gesture_tap_right")
                ?.setOnPreferenceChangeListener { _, newValue ->
                    val leftGesture = pref.getString("gesture_tap_left", "none")
                    val centerGesture = pref.getString("gesture_tap_center", "none")
                    customHelpPref?.isVisible = leftGesture == "custom" || centerGesture == "custom" || newValue == "custom"
                    true
                }

            // The speed entry opens a SpeedPickerDialog. initAction loads the stored speed, the
            // positive button stores the picked float and refreshes the summary, and the neutral
            // button calls reset on the picker.
            customSpeedPref?.setOnPreferenceClickListener {
                val picker = SpeedPickerDialog()
                DialogUtils.showPickerDialog(
                    requireContext(),
                    picker,
                    R.string.pref_custom_speed_title,
                    initAction = { syncSpeedDialog(picker, pref) },
                    positiveCallbackClick = { value ->
                        pref.edit { putFloat("custom_speed_value", value.toFloat()) }
                        updateSpeedSummary(customSpeedPref, value.toFloat())
                    },
                    neutralCallbackClick = { picker.reset() }
                )
                // Returning true consumes the click, so there is no other click handling.
                true
            }

        }

        /**
         * Initial visibility of the custom help text, using the same three-way check as the tap
         * listeners but reading every slot from prefs.
         */
        private fun updateCustomHelpVisibility(pref: SharedPreferences, customHelpPref: Preference?) {
            val leftGesture = pref.getString("gesture_tap_left", "none")
            val centerGesture = pref.getString("gesture_tap_center", "none")
            val rightGesture = pref.getString("gesture_tap_right", "none")
            customHelpPref?.isVisible = leftGesture == "custom" || centerGesture == "custom" || rightGesture == "custom"
        }

        /**
         * The float is passed as a format argument to the summary string resource, so a stored 1.5
         * appears through that resource's format.
         */
        private fun updateSpeedSummary(customSpeedPref: Preference?, value: Float) {
            customSpeedPref?.summary = getString(R.string.pref_custom_speed_summary, value)
        }

        /**
         * Initial visibility of the custom speed entry: shown when either long-press side is
         * apply_custom_speed.
         */
        private fun updateCustomSpeedVisibility(pref: SharedPreferences, customSpeedPref: Preference?) {
            val leftGesture = pref.getString("gesture_long_press_left", "none")
            val rightGesture = pref.getString("gesture_long_press_right", "none")
            customSpeedPref?.isVisible = leftGesture == "apply_custom_speed" || rightGesture == "apply_custom_speed"
        }

        /**
         * Loads the stored speed (default 1) into the picker as a Double before the dialog is
         * shown.
         */
        private fun syncSpeedDialog(dialog: SpeedPickerDialog, pref: SharedPreferences) {
            dialog.number = pref.getFloat("custom_speed_value", 1f).toDouble()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            listView.apply {
                clipToPadding = false
                isVerticalScrollBarEnabled = false
            }
        }
    }

    // Subtitle settings. Each numeric value is stored as a string and edited through a picker
    // dialog, and its summary shows the stored text.
    class SubtitlePreference : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences_subtitle, rootKey)

            fun scaleDialogSync(dialog: FloatPickerDialog, pref: SharedPreferences) {
                dialog.number = requireNotNull(pref.getString("sub_scale", "1")).toDouble()}
            fun borderSizeDialogSync(dialog: NumberPickerDialog, pref: SharedPreferences) {
                dialog.number = requireNotNull(pref.getString("sub_border_size", "3")).toDouble()}
            fun shadowOffsetDialogSync(dialog: NumberPickerDialog, pref: SharedPreferences) {
                dialog.number = requireNotNull(pref.getString("sub_shadow_offset", "2")).toDouble()}
            fun positionDialogSync(dialog: NumberPickerDialog, pref: SharedPreferences) {
                dialog.number = requireNotNull(pref.getString("sub_position", "100")).toDouble()}
            fun secondaryPositionDialogSync(dialog: NumberPickerDialog, pref: SharedPreferences) {
                dialog.number = requireNotNull(pref.getString("secondary_sub_position", "0")).toDouble()}
            fun fontSizeDialogSync(dialog: NumberPickerDialog, pref: SharedPreferences) {
                dialog.number = requireNotNull(pref.getString("sub_font_size", "55")).toDouble()}

            // One preferences instance shared by every dialog callback below.
            val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())

            // subPref is reassigned for each entry. Each click listener receives its own
            // Preference as it, so the reuse does not mix entries up.
            var subPref = findPreference<Preference>("sub_font_size")
            updateFontSizeSummary(subPref, requireNotNull(pref.getString("sub_font_size", "55")))
            subPref?.setOnPreferenceClickListener {
                // Font size picker spans 10 to 100. The neutral button restores 55, the same
                // default used when nothing is stored.
                val picker = NumberPickerDialog(10, 100)
                DialogUtils.showPickerDialog(
                    requireContext(),
                    picker,
                    R.string.pref_subtitle_font_size_title,
                    initAction = { fontSizeDialogSync(picker, pref) },

                    positiveCallbackClick = { value ->
                        val newValue = value.toString().formatNumber()
                        pref.edit {
                            putString("sub_font_size", newValue)
                        }
                        updateFontSizeSummary(it, newValue)
                    },
                    neutralCallbackClick = { picker.number = 55.0 }
                )
                true
            }

            subPref = findPreference("sub_border_size")
            updateBorderSizeSummary(subPref, requireNotNull(pref.getString("sub_border_size", "3")))
            subPref?.setOnPreferenceClickListener {
                // Border size spans 0 to 10. The neutral button restores 3, matching the read
                // default.
                val picker = NumberPickerDialog(0, 10)
                DialogUtils.showPickerDialog(
                    requireContext(),
                    picker,
                    R.string.pref_subtitle_border_size_title,
                    initAction = { borderSizeDialogSync(picker, pref) },

                    positiveCallbackClick = { value ->
                        val newValue = value.toString().formatNumber()
                        pref.edit {
                            putString("sub_border_size", newValue)
                        }
                        updateBorderSizeSummary(it, newValue)
                    },
                    neutralCallbackClick = { picker.number = 3.0 }
                )
                true
            }

            subPref = findPreference("sub_shadow_offset")
            updateShadowOffsetSummary(subPref, requireNotNull(pref.getString("sub_shadow_offset", "2")))
            subPref?.setOnPreferenceClickListener {
                // Shadow offset spans 0 to 10. The neutral button restores 2, matching the read
                // default.
                val picker = NumberPickerDialog(0, 10)
                DialogUtils.showPickerDialog(
                    requireContext(),
                    picker,
                    R.string.pref_subtitle_shadow_offset_title,
                    initAction = { shadowOffsetDialogSync(picker, pref) },

                    positiveCallbackClick = { value ->
                        val newValue = value.toString().formatNumber()
                        pref.edit {
                            putString("sub_shadow_offset", newValue)
                        }
                        updateShadowOffsetSummary(it, newValue)
                    },
                    neutralCallbackClick = { picker.number = 2.0 }
                )
                true
            }

            subPref = findPreference("sub_scale")
            updateScaleSummary(subPref, requireNotNull(pref.getString("sub_scale", "1")))
            subPref?.setOnPreferenceClickListener {
                // Scale uses the float picker. The neutral button restores 1.0, matching the
                // default "1".
                val picker = FloatPickerDialog(0f, 5f, .1f)
                DialogUtils.showPickerDialog(
                    requireContext(),
                    picker,
                    R.string.pref_subtitle_scale_title,
                    initAction = { scaleDialogSync(picker, pref) },

                    positiveCallbackClick = { value ->
                        val newValue = value.toString().formatNumber()
                        pref.edit {
                            putString("sub_scale", newValue)
                        }
                        updateScaleSummary(it, newValue)
                    },
                    neutralCallbackClick = { picker.number = 1.0 }
                )
                true
            }

            subPref = findPreference("sub_position")
            updatePositionSummary(subPref, requireNotNull(pref.getString("sub_position", "100")))
            subPref?.setOnPreferenceClickListener {
                // Position spans 0 to 100. The neutral button restores 100, matching the read
                // default.
                val picker = NumberPickerDialog(0, 100)
                DialogUtils.showPickerDialog(
                    requireContext(),
                    picker,
                    R.string.pref_subtitle_position_title,
                    initAction = { positionDialogSync(picker, pref) },
                    positiveCallbackClick = { value ->
                        val newValue = value.toString().formatNumber()
                        pref.edit {
                            putString("sub_position", newValue)
                        }
                        updatePositionSummary(it, newValue)
                    },

                    neutralCallbackClick = { picker.number = 100.0 }
                )
                true
            }

            subPref = findPreference("secondary_sub_position")
            updateSecondaryPositionSummary(subPref, requireNotNull(pref.getString("secondary_sub_position", "0")))
            subPref?.setOnPreferenceClickListener {
                // Secondary position spans 0 to 100. The neutral button restores 0, matching the
                // read default.
                val picker = NumberPickerDialog(0, 100)
                DialogUtils.showPickerDialog(
                    requireContext(),
                    picker,
                    R.string.pref_second_subtitle_position_title,
                    initAction = { secondaryPositionDialogSync(picker, pref) },

                    positiveCallbackClick = { value ->
                        val newValue = value.toString().formatNumber()
                        pref.edit {
                            putString("secondary_sub_position", newValue)
                        }
                        updateSecondaryPositionSummary(it, newValue)
                    },
                    neutralCallbackClick = { picker.number = 0.0 }
                )
                true
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            listView.apply {
                clipToPadding = false
                isVerticalScrollBarEnabled = false
            }
        }

        /**
         * Each summary helper shows the stored string unchanged, so a stored "55" reads as 55.
         */
        private fun updateFontSizeSummary(pref: Preference?, value: String) {
            pref?.summary = value }
        private fun updateBorderSizeSummary(pref: Preference?, value: String) {
            pref?.summary = value }
        private fun updateShadowOffsetSummary(pref: Preference?, value: String) {
            pref?.summary = value }
        private fun updateScaleSummary(pref: Preference?, value: String) {
            pref?.summary = value }
        private fun updatePositionSummary(pref: Preference?, value: String) {
            pref?.summary = value }
        private fun updateSecondaryPositionSummary(pref: Preference?, value: String) {
            pref?.summary = value }
    }

    // Interface settings: theme choice, auto-rotation availability and a link to the default cover
    // settings.
    class UIPreference : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_ui, rootKey)

            findPreference<ThemeColorPreference>("theme_color")
                ?.setOnPreferenceChangeListener { _, _ ->
                    activity?.recreate()
                    true
                }

            // Disable auto-rotation if device doesn't support portrait
            if (!requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT)) {
                // Without portrait support the auto-rotation entry stays visible but cannot be
                // changed.
                findPreference<Preference>("auto_rotation")?.isEnabled = false
            }

            // Default audio cover settings
            findPreference<Preference>("audio_default_cover_settings")
                ?.setOnPreferenceClickListener {
                    // Opens the separate cover settings activity, and true consumes the click.
                    startActivity(Intent(requireContext(), CoverSettingsActivity::class.java))
                    true
                }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            listView.apply {
                clipToPadding = false
                isVerticalScrollBarEnabled = false
            }
        }
    }

    // Inflates pref_video only, with no listeners of its own.
    class VideoPreference : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_video, rootKey)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            listView.apply {
                clipToPadding = false
                isVerticalScrollBarEnabled = false
            }
        }
    }

    // An empty back stack means the root screen is showing again, so the subtitle resets to the
    // home label.
    override fun onBackStackChanged() {
        if (supportFragmentManager.backStackEntryCount == 0)
            updateSubtitle(null)
    }

    // callbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: the preferences field must be set before the listener is registered, and
        // onDestroy relies on it for unregistering.
        super.onCreate(savedInstanceState)

        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.registerOnSharedPreferenceChangeListener(this)

        supportFragmentManager.addOnBackStackChangedListener(this)

        // Fixed toolbar title. The subtitle starts at the home label and changes as nested screens
        // open.
        binding.layoutToolBar.titleTextView.text = getString(R.string.title_activity_settings)
        binding.subtitleTextView.text =  getString(R.string.home)

        // After recreation the fragment manager restores the fragments, so only the subtitle needs
        // restoring from the bundle.
        if (savedInstanceState != null) {
            // Fragments will recreate themselves, but not the toolbar
            updateSubtitle(savedInstanceState.getCharSequence("subtitle"))
        } else {
            // The root fragment is added only on a fresh start. Adding it on restore too would
            // replace the restored screen.
            supportFragmentManager.commit {
                replace(R.id.preference_container, SettingsFragment())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering here balances the registration in onCreate, so the listener is not left
        // attached to the preferences after the activity is destroyed.
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    // Inflate function reference for this activity's view binding.
    override val bindingGet: (LayoutInflater) -> ActivityPreferenceBinding
        get() = ActivityPreferenceBinding::inflate

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up button goes through the back dispatcher, so it pops a nested screen the
        // same way the system back does.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Opens the fragment class named by a clicked preference. It returns false, doing nothing,
    // when the preference names no fragment.
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        val args = pref.extras
        // Instantiating through the fragment factory by class name and passing the preference's
        // extras as arguments lets any nested screen class be opened this way.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment ?: return false
        ).apply {
            arguments = args
        }

        // replace plus addToBackStack means back removes this screen and brings back the previous
        // one, which triggers onBackStackChanged.
        supportFragmentManager.commit {
            replace(R.id.preference_container, fragment)
            addToBackStack(null)
        }

        // The subtitle becomes the clicked preference's title, for example the label of the
        // subtitle settings entry.
        updateSubtitle(pref.title)
        return true
    }

    // Registered in onCreate, but no change is acted on here.
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The current subtitle text is saved so onCreate can restore it after recreation.
        outState.putCharSequence("subtitle", binding.subtitleTextView.text)
    }

    // A null subtitle, as on the root screen, falls back to the home label.
    private fun updateSubtitle(subtitle: CharSequence?) {
        binding.subtitleTextView.text = subtitle ?: getString(R.string.home)
    }
}

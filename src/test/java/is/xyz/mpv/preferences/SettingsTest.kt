package `is`.xyz.mpv.preferences

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.R
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.texts
import `is`.xyz.mpv.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The settings screen, driven through its rows and dialogs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val controller = Robolectric.buildActivity(PreferenceActivity::class.java).setup()
    private val activity get() = controller.get()

    private fun idle() = waitUntil("idle") { true }
    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.preference_container) as PreferenceFragmentCompat
    private fun subtitle() = activity.binding.subtitleTextView.text.toString()

    /** The shown rows, each as its visible texts. */
    private fun rows(): List<List<String>> { idle(); val l = screen().listView; return (0 until l.childCount).map { l.getChildAt(it).texts() } }
    private fun row(title: String) = rows().firstOrNull { it.first() == title }

    private fun click(title: String) {
        idle()
        val l = screen().listView
        (0 until l.childCount).map { l.getChildAt(it) }.first { it.texts().firstOrNull() == title }.performClick()
        idle()
    }

    /** Picks [entry] in the list dialog of the row [title]. */
    private fun choose(title: String, entry: String) {
        click(title)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == entry }
        list.performItemClick(null, i, i.toLong())
        idle()
    }

    private var service: ServiceController<BackgroundPlaybackService>? = null

    @After
    fun tearDown() { service?.destroy() }

    /** Plays a file through the playback service, the player's way into mpv. */
    private fun play(name: String): BackgroundPlaybackService {
        val controller = Robolectric.buildService(BackgroundPlaybackService::class.java).also { service = it }
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BackgroundPlaybackService::class.java), controller.get().LocalBinder())
        val file = File(app.cacheDir, name).apply { writeText(name) }
        controller.create().get().play(listOf(FileInfo(name, file.length(), file.path)), 0)
        waitUntil("$name to play") { MPVLib.getPropertyString("path") == file.path && MPVLib.getPropertyBoolean("pause") == false }
        return controller.get()
    }

    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun shown() = dialog().findViewById<TextView>(R.id.textView).text.toString()
    private fun press(button: Int) { dialog().findViewById<View>(button).performClick(); idle() }

    @Test
    fun sectionsOpenWithTheirTitleAndBackReturnsHome() {
        assertEquals("Home", subtitle())
        assertEquals(listOf("General", "Video", "User interface", "Gestures", "Subtitles", "Advanced", "Developer", "About"), rows().map { it.first() })
        click("Gestures")
        assertEquals("Gestures", subtitle())
        assertEquals(PreferenceActivity.GesturePreference::class.java, screen().javaClass)
        // Leaving the app and coming back keeps back working.
        controller.pause().saveInstanceState(Bundle()).stop().restart().resume()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals("Home", subtitle())
        assertEquals(PreferenceActivity.SettingsFragment::class.java, screen().javaClass)
    }

    @Test
    fun switchesAndListsStoreTheValuesTheAppReads() {
        click("General")
        click("Remember position")
        click("Ignore audio focus")
        choose("Pause while a dialog is open", "Never pause, keep playing")
        assertEquals("Never pause, keep playing", row("Pause while a dialog is open")!![1])
        activity.onBackPressedDispatcher.onBackPressed()
        click("Video")
        click("Use the gpu-next video output")
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT, true)
        click("User interface")
        click("Automatic rotation")
        assertEquals(listOf(false, true, "always", true, false), listOf(prefs.getBoolean("save_position", true),
            prefs.getBoolean("ignore_audio_focus", false), prefs.getString("no_ui_pause", null),
            prefs.getBoolean("gpu_next", false), prefs.getBoolean("auto_rotation", true)))
    }

    @Test
    fun customSpeedAndHelpTextFollowTheGestureChoices() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true)
        click("Gestures")
        assertEquals(null, row("Custom speed"))
        choose("Long press on the right", "Play at custom speed")
        assertEquals(listOf("Custom speed", "Long press plays at 1.00x"), row("Custom speed"))
        click("Custom speed")
        assertEquals("1.0", shown())
        dialog().findViewById<Slider>(R.id.seekBar).value = 15f
        press(R.id.dialogPositiveBtn)
        assertEquals(2f, prefs.getFloat("custom_speed_value", 0f))
        assertEquals(listOf("Custom speed", "Long press plays at 2.00x"), row("Custom speed"))
        click("Custom speed")
        assertEquals("2.0", shown())
        press(R.id.dialogNeutralBtn)
        assertEquals("1.0", shown())
        choose("Long press on the right", "None")
        assertEquals(null, row("Custom speed"))

        assertEquals(null, row("Custom gestures"))
        choose("Double tap in the centre", "Custom")
        assertEquals("Custom gestures", row("Custom gestures")?.first())
        choose("Double tap in the centre", "None")
        assertEquals(null, row("Custom gestures"))
    }

    @Test
    fun subtitlePickersOpenAtTheValueStoreItAndReset() {
        click("Subtitles")
        // Title, default, slider position moved to, value it stands for.
        val pickers = listOf(listOf("Font size", "55", 30f, "40"), listOf("Border size", "3", 10f, "10"),
            listOf("Shadow offset", "2", 0f, "0"), listOf("Scale", "1", 11f, "1.1"),
            listOf("Position", "100", 90f, "90"), listOf("Secondary subtitle position", "0", 25f, "25"))
        for ((title, default, position, value) in pickers) {
            assertEquals(default, row(title as String)!![1])
            click(title)
            assertEquals(default, shown().removeSuffix(".0"))
            dialog().findViewById<Slider>(R.id.seekBar).value = position as Float
            press(R.id.dialogPositiveBtn)
            assertEquals(value, row(title)!![1])
            click(title)
            assertEquals(value, shown().removeSuffix(".0"))
            press(R.id.dialogNeutralBtn)
            assertEquals(default, shown().removeSuffix(".0"))
            press(R.id.dialogNegativeBtn)
        }
        assertEquals(listOf("40", "10", "0", "1.1", "90", "25"), listOf("sub_font_size", "sub_border_size",
            "sub_shadow_offset", "sub_scale", "sub_position", "secondary_sub_position").map { prefs.getString(it, null) })
        play("a.mp4")
        assertEquals(listOf("40", "10", "0", "1.1", "90", "25"), listOf("sub-font-size", "sub-border-size",
            "sub-shadow-offset", "sub-scale", "sub-pos", "secondary-sub-pos").map { MPVLib.getPropertyString(it) })
    }

    private fun primary(a: Activity) = TypedValue().also { a.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, it, true) }.data

    private fun pickColour(position: Int) {
        click("Theme colour")
        val grid = dialog().findViewById<RecyclerView>(R.id.color_grid)
        assertEquals(7, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun swatch() = screen().listView.findViewHolderForAdapterPosition(0)!!.itemView

    @Test
    fun themeColourIsChosenInItsDialogAndTheScreensTakeIt() {
        val other = Robolectric.buildActivity(AboutActivity::class.java).setup().pause().stop()
        click("User interface")
        assertEquals(listOf("Theme colour", "Purple"), row("Theme colour"))
        pickColour(2)
        assertEquals("1", prefs.getString("theme_color", null))
        assertEquals(listOf("Theme colour", "Red"), row("Theme colour"))
        val red = app.getColor(R.color.red_primary)
        assertEquals(red, swatch().findViewById<View>(R.id.color_preview).backgroundTintList!!.defaultColor)
        assertEquals(red, primary(activity))
        assertEquals("User interface", subtitle())
        // A screen left behind takes it when it comes back.
        other.restart().resume()
        idle()
        assertEquals(red, primary(other.get()))

        pickColour(0)
        assertEquals(listOf("Theme colour", "Dynamic (wallpaper)"), row("Theme colour"))
        assertEquals(View.VISIBLE, swatch().findViewById<View>(R.id.dynamic_preview).visibility)
    }

    private fun centre(view: ImageView): Int? {
        val d = view.drawable.let { if (it is TransitionDrawable) it.getDrawable(it.numberOfLayers - 1) else it }
        return (d as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPresetOrPickedImageBecomesTheAudioCover() {
        click("User interface")
        click("Default audio cover")
        val cover = Robolectric.buildActivity(CoverSettingsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val preview = cover.binding.previewCover
        waitUntil("preset 1") { centre(preview) == 0xFF5C6BC0.toInt() }
        cover.binding.presetsRecyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("preset_cover_3", prefs.getString("audio_default_cover", null))
        waitUntil("preset 3") { centre(preview) == 0xFFEF6C00.toInt() }

        val picked = File(app.cacheDir, "blue.png")
        picked.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        cover.binding.customCoverCard.performClick()
        val pick = shadowOf(cover).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(cover).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil("custom cover") { centre(preview) == Color.BLUE }
        assertEquals(File(app.filesDir, "audio_default_cover_custom.jpg").path, prefs.getString("audio_default_cover", null))
        assertEquals(app.getString(R.string.cover_status_default_set), cover.binding.customCoverStatus.text.toString())

        // A song without a cover of its own shows it in the player.
        val song = play("song.mp3")
        waitUntil("song cover") { song.audioCoverImageChangeLiveData.value != null }
        val bitmap = song.audioCoverImageChangeLiveData.value!!
        assertEquals(Color.BLUE, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
    }

    /** A drag ends on a step of the picker, and the stored value is the one shown. */
    @Test
    fun floatPickerKeepsToItsSteps() {
        click("Subtitles")
        click("Scale")
        val slider = dialog().findViewById<Slider>(R.id.seekBar)
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, slider.width * 0.437f, slider.height / 2f, 0))
        val shown = shown()
        press(R.id.dialogPositiveBtn)
        assertEquals(shown, prefs.getString("sub_scale", null))
    }

    @Test
    fun aboutShowsTheVersion() {
        click("About")
        val intent = shadowOf(activity).nextStartedActivity
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        assertEquals("Version 1.0 (1)", about.binding.info.text.toString())
    }
}

/*
 * Drives the player screen's menu items, panels, dialogs and buttons with clicks, synthetic slider
 * drags and activity results. It then checks player properties and sent commands, service fields,
 * stored preferences and the text shown. Each test opens a two-file list through
 * PlayerTestSupport, and tearDown closes it. Helpers find the latest showing dialog, its views and
 * its list rows, and they advance the main looper after actions so posted UI updates and toasts
 * land before asserts. Several tests then build a second screen or session, to check that choices
 * stored by the first come back.
 */
package `is`.xyz.mpv

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import com.google.android.material.materialswitch.MaterialSwitch
import `is`.xyz.mpv.dialog.EqualizerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The player's menus, panels and buttons, driven through the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w720dp-h360dp-land")
class PlayerMenusTest {
    private val player = PlayerTestSupport()
    private val list = listOf(player.media("a.mp4"), player.media("b.mp4"))
    private val prefs = PreferenceManager.getDefaultSharedPreferences(player.app)

    @After
    fun tearDown() = player.close()

    private val binding get() = player.activity.binding

    /**
     * Advances the main looper by 300 ms, running everything posted or delayed within that window.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Fails with "no dialog" when the latest dialog is no longer showing, so a lookup after
     * closing cannot read a dismissed dialog.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { check(it.isShowing) { "no dialog" } }

    private fun <T : View> inDialog(id: Int): T = dialog().findViewById<T>(id)

    /**
     * Idles after finding the list, so the adapter has laid out its rows before they are read.
     */
    private fun listRows(id: Int = R.id.view_recycler): RecyclerView = inDialog<RecyclerView>(id).also { idle() }

    /**
     * Idles first, so a toast posted by the preceding action has been shown before its text is
     * read.
     */
    private fun toast(): String? = idle().let { ShadowToast.getTextOfLatestToast() }

    private fun clickInDialog(id: Int) = inDialog<View>(id).performClick().also { idle() }

    /** Drags a slider from its middle to [fraction] of its track, or by [dx] pixels, as a finger does. */
    private fun drag(slider: Slider, fraction: Float, dx: Float? = null) {
        idle()
        val y = slider.height / 2f
        // A given dx wins over fraction and is measured from the middle. Otherwise fraction maps
        // onto the track after its side padding: 0.75 on a 400 px track with 20 px padding lands
        // at x = 320.
        val x = dx?.let { slider.width / 2f + it } ?: (slider.trackSidePadding + slider.trackWidth * fraction)
        val t = SystemClock.uptimeMillis()
        // The finger always goes down at the middle, so the slider reads the move as a drag from
        // there.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.width / 2f, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * Clicks the menu item, types into the input dialog it opens, and confirms.
     */
    private fun enterUrl(item: View, url: String) {
        item.performClick()
        inDialog<EditText>(R.id.dialog_input).setText(url)
        clickInDialog(R.id.dialogPositiveBtn)
    }

    private fun addTrack(command: String, title: String, lang: String) {
        // Adds the b.mp4 file in the cache directory as a new track carrying the given title and
        // language.
        MPVLib.command(arrayOf(command, player.app.cacheDir.path + "/b.mp4", "auto", title, lang))
        val type = if (command == "sub-add") "sub" else "audio"
        // Waits until the service's track list has a track of that type whose name contains the
        // title, since the list is updated only after the command.
        player.waitFor("the new $type track") { player.service.tracksLiveData.value?.get(type)?.any { it.name.contains(title) } == true }
    }

    @Test
    fun audioTrackListShowsTheFileTracksAndAPickSetsAidAndToasts() {
        player.open(list)
        addTrack("audio-add", "Commentary", "eng")
        binding.audioEntryItem.performClick()
        binding.audioTrackItem.performClick()
        val rows = listRows()
        // Track labels read #id, followed by the title and the bracketed language when these are
        // set. The file's own first track has neither.
        assertEquals(listOf("#1", "#2 Commentary [eng]"), rows.rows().map { it.first() })
        rows.getChildAt(1).performClick()
        // Clicking the second row selects audio track 2 and toasts its label.
        assertEquals(2, MPVManager.aid)
        assertEquals("Audio #2 Commentary [eng]", toast())
    }

    @Test
    fun externalAudioAndSubtitleFilesArePickedAndAdded() {
        player.open(list)
        val song = File(player.app.cacheDir, "dub.mka").apply { writeText("x") }
        fun pick(item: View, title: String) {
            item.performClick()
            // Follows the whole picker round trip. The menu item starts FilePickerActivity for a
            // result with a title extra, and the picker's document card starts a document pick.
            // That result carries the file's URI back, the picker finishes with its own result,
            // and that result is handed to the player screen.
            val pick = shadowOf(player.activity).nextStartedActivityForResult
            assertEquals(FilePickerActivity::class.java.name, pick.intent.component!!.className)
            assertEquals(title, pick.intent.getStringExtra("title"))
            val picker = Robolectric.buildActivity(FilePickerActivity::class.java, pick.intent).setup().get()
            picker.binding.docCard.performClick()
            val document = shadowOf(picker).nextStartedActivityForResult
            shadowOf(picker).receiveResult(document.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(song)))
            assertTrue(picker.isFinishing)
            shadowOf(player.activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        }
        pick(binding.externalAudioFile, "Audio")
        // The added file shows up as audio track 2, named after the file, and becomes the selected
        // track.
        player.waitFor("the dub to play") { player.service.tracksLiveData.value?.get("audio")?.map { it.name } == listOf("#1", "#2 dub.mka") }
        assertEquals(2, MPVManager.aid)
        pick(binding.externalSubFile, "Subtitles")
        // The same file picked as subtitles becomes sid 1, with the picked path as its external
        // file name.
        player.waitFor("the subtitle to show") { MPVManager.sid == 1 }
        assertEquals(song.path, MPVLib.getPropertyString("current-tracks/sub/external-filename"))
    }

    @Test
    fun externalUrlsNeedAKnownProtocol() {
        player.open(list)
        // Text with a non-network scheme, or with no scheme at all, is refused with the same toast
        // and nothing is added, so sid stays at -1.
        enterUrl(binding.externalAudioUrl, "mailto:someone@127.0.0.1")
        assertEquals(player.app.getString(R.string.uri_invalid_protocol), toast())
        enterUrl(binding.externalSubUrl, "127.0.0.1/a.srt")
        assertEquals(player.app.getString(R.string.uri_invalid_protocol), toast())
        assertEquals(-1, MPVManager.sid)
        // An http URL is accepted as given and becomes the current external track's file name, for
        // audio and subtitles alike.
        enterUrl(binding.externalAudioUrl, "http://127.0.0.1:9/dub.mp3")
        assertEquals("http://127.0.0.1:9/dub.mp3", MPVLib.getPropertyString("current-tracks/audio/external-filename"))
        enterUrl(binding.externalSubUrl, "http://127.0.0.1:9/a.srt")
        assertEquals("http://127.0.0.1:9/a.srt", MPVLib.getPropertyString("current-tracks/sub/external-filename"))
    }

    @Test
    fun audioAndSubtitleDelaySlidersSetTheDelayAndShowIt() {
        player.open(list)
        binding.advancedBtn.performClick()
        // A delay set elsewhere off the sliders' 0.05 steps still lets them draw.
        MPVLib.setPropertyDouble("audio-delay", 0.33)
        binding.audioEntryItem.performClick()
        // The label shows the player's exact 0.33, not a value rounded to the slider's step.
        binding.sliderAudioDelay.draw(Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)))
        assertEquals("Audio delay: 0.33s", binding.tvAudioDelayValue.text.toString())
        // Dragging to the end of the track gives the slider's maximum of 10 s, and the label shows
        // two decimals.
        drag(binding.sliderAudioDelay, 1f)
        assertEquals(10.0, MPVLib.getPropertyDouble("audio-delay")!!, 0.001)
        assertEquals("Audio delay: 10.00s", binding.tvAudioDelayValue.text.toString())
        binding.btnResetAudioDelay.performClick()
        assertEquals(0.0, MPVLib.getPropertyDouble("audio-delay")!!, 0.001)
        binding.btnAudioBack.performClick()

        MPVLib.setPropertyDouble("sub-delay", -12.5)
        binding.subtitleEntryItem.performClick()
        // A delay outside the range pins the slider at -10, while the label still shows the real
        // -12.50.
        assertEquals(-10f, binding.sliderSubDelay.value)
        assertEquals("Subtitle delay: -12.50s", binding.tvSubDelayValue.text.toString())
        // Three quarters of the way along a -10 to 10 track is 5 s: -10 + 20 × 0.75.
        drag(binding.sliderSubDelay, 0.75f)
        assertEquals(5.0, MPVLib.getPropertyDouble("sub-delay")!!, 0.001)
        assertEquals("Subtitle delay: 5.00s", binding.tvSubDelayValue.text.toString())
        // Reopening the entry after an off-step value is set elsewhere reloads that value and
        // still draws.
        MPVLib.setPropertyDouble("sub-delay", 0.33)
        binding.subtitleEntryItem.performClick()
        binding.sliderSubDelay.draw(Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)))
        assertEquals("Subtitle delay: 0.33s", binding.tvSubDelayValue.text.toString())
    }

    @Test
    fun subtitleDialogPicksThePrimaryOrSecondaryTrack() {
        player.open(list)
        addTrack("sub-add", "English", "eng")
        addTrack("sub-add", "Deutsch", "deu")
        binding.subtitleEntryItem.performClick()
        binding.subtitleItem.performClick()
        // The list starts with an Off row, so track n sits at row n.
        var rows = listRows(R.id.list)
        assertEquals(listOf("Off", "#1 English [eng]", "#2 Deutsch [deu]"), rows.rows().map { it.first() })
        rows.getChildAt(1).performClick()
        assertEquals(1, MPVManager.sid)
        assertEquals("Subtitles #1 English [eng]", toast())

        binding.subtitleItem.performClick()
        // In secondary mode the Off row is checked while no secondary track is set. Picking row 2
        // sets secondary-sid to 2 and leaves the primary at 1.
        clickInDialog(R.id.secondaryBtn)
        rows = listRows(R.id.list)
        assertTrue((rows.getChildAt(0) as CheckedTextView).isChecked)
        rows.getChildAt(2).performClick()
        assertEquals("2", MPVLib.getPropertyString("secondary-sid"))
        assertEquals(1, MPVManager.sid)
        assertEquals("Subtitles #2 Deutsch [deu]", toast())

        binding.subSeekNext.performClick()
        // The next-subtitle button sends sub-seek with 1.
        assertEquals(listOf("sub-seek", "1"), MPVLib.lastCommand?.toList())
    }

    @Test
    fun speedPickerSetsTheSpeedShownOnTheButton() {
        player.open(list)
        binding.cycleSpeedBtn.performClick()
        // The slider value is set directly, without touch; confirming with value 10 gives speed
        // 1.5.
        inDialog<Slider>(R.id.seekBar).value = 10f
        clickInDialog(R.id.dialogPositiveBtn)
        assertEquals(1.5, MPVLib.getPropertyDouble("speed")!!, 0.001)
        // The button label changes after the property does, so it is polled for the two-decimal
        // form followed by x.
        player.waitFor("speed on the button") { binding.cycleSpeedBtn.text.toString() == "1.50x" }
        binding.cycleSpeedBtn.performClick()
        // The neutral button brings the picker back to normal speed, which confirming then
        // applies.
        clickInDialog(R.id.dialogNeutralBtn)
        clickInDialog(R.id.dialogPositiveBtn)
        player.waitFor("normal speed") { binding.cycleSpeedBtn.text.toString() == "1.00x" }
    }

    @Test
    fun equalizerPresetsApplyAndCancelAndResetGoBackToTheStoredOnes() {
        player.open(list)
        binding.equalizerItem.performClick()
        // The switch is turned on before a preset is picked. The rock preset then sends one af set
        // with five firequalizer bands and zero_phase, and the first band's label shows its gain.
        inDialog<MaterialSwitch>(R.id.switch_enable_equalizer).isChecked = true
        clickInDialog(R.id.preset_rock)
        val rock = "@eq:lavfi=[firequalizer=gain_entry='entry(80,3.6);entry(250,1.8);entry(1000,-0.6);entry(4000,1.8);entry(12000,0.6)':zero_phase=true]"
        assertEquals(listOf("af", "set", rock), MPVLib.lastCommand?.toList())
        assertEquals("3.6 dB", inDialog<TextView>(R.id.eq_value1).text.toString())
        clickInDialog(R.id.dialogPositiveBtn)
        // Confirming stores the preset name in the dialog's own preferences file.
        assertEquals("rock", player.app.getSharedPreferences(EqualizerDialog.PREF_NAME, 0).getString(EqualizerDialog.PREF_CURRENT_PRESET, null))

        binding.equalizerItem.performClick()
        // Reset sends, as its last command, an af remove for the reverb label.
        clickInDialog(R.id.dialogNeutralBtn)
        assertEquals(listOf("af", "remove", "@reverb"), MPVLib.lastCommand?.toList())
        // Cancel puts back the stored rock filter, so the last command sets it again.
        clickInDialog(R.id.dialogNegativeBtn)
        assertEquals(listOf("af", "set", rock), MPVLib.lastCommand?.toList())
    }

    @Test
    fun equalizerBandDragMakesTheCustomPresetAndTheIrFileReachesTheOpenDialog() {
        player.open(list)
        binding.equalizerItem.performClick()
        inDialog<MaterialSwitch>(R.id.switch_enable_equalizer).isChecked = true
        // The band sliders move 1 unit (0.1 dB) per 8 px of drag: 480 px gives +6 dB.
        drag(inDialog(R.id.eq_band1), 0f, dx = 480f)
        // Only band 1 moves, so the other bands stay at 0.0 and the preset becomes custom.
        assertEquals(listOf("af", "set", "@eq:lavfi=[firequalizer=gain_entry='entry(80,6.0);entry(250,0.0);entry(1000,0.0);entry(4000,0.0);entry(12000,0.0)':zero_phase=true]"),
            MPVLib.lastCommand?.toList())

        val ir = File(player.app.cacheDir, "hall.wav").apply { writeText("ir") }
        clickInDialog(R.id.btn_select_ir_file)
        val pick = shadowOf(player.activity).nextStartedActivityForResult
        // The picked file's URI comes back to the player screen as an activity result, and the
        // open dialog then shows the file by name.
        shadowOf(player.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(ir)))
        player.waitFor("the IR file name") { inDialog<TextView>(R.id.reverb_ir_file_name).text.toString() == "hall.wav" }
        inDialog<MaterialSwitch>(R.id.switch_enable_reverb).isChecked = true
        // The reverb chain ends the same af argument and refers to reverb_ir in the app's files
        // directory, not to the picked path.
        assertTrue(MPVLib.lastCommand!![2].endsWith("@reverb:lavfi=[amovie='${File(player.app.filesDir, "reverb_ir").path}'[ir];[in][ir]afir=dry=7:wet=3[out]]"))
        clickInDialog(R.id.dialogPositiveBtn)
        val stored = player.app.getSharedPreferences(EqualizerDialog.PREF_NAME, 0)
        assertEquals("custom", stored.getString(EqualizerDialog.PREF_CURRENT_PRESET, null))
        // Custom values are stored per band as tenths of a dB offset by 120, so +6.0 dB on band 1
        // is 180 and 0 dB is 120.
        assertEquals("180,120,120,120,120", stored.getString(EqualizerDialog.PREF_CUSTOM_VALUES, null))
    }

    @Test
    fun pictureSlidersSetStoreAndResetAndTheNextSessionGetsThem() {
        player.open(list)
        binding.advancedBtn.performClick()
        binding.videoParamsEntryItem.performClick()
        // The picture panel takes the menu's place while it is open.
        assertEquals(View.VISIBLE, binding.videoParamHud.visibility)
        assertEquals(View.GONE, binding.menuView.visibility)
        drag(binding.sliderContrast, 0.75f)
        // Three quarters of the contrast slider gives 50, and the label shows it as a whole
        // number.
        assertEquals(50.0, MPVLib.getPropertyDouble("contrast")!!, 0.001)
        assertEquals("Contrast: 50", binding.tvContrastValue.text.toString())
        drag(binding.sliderSharpness, 0.6f)
        // Sharpness is shown with one decimal.
        assertEquals("Sharpness: 2.0", binding.tvSharpnessValue.text.toString())
        binding.btnResetSharpness.performClick()
        assertEquals(0.0, MPVLib.getPropertyDouble("sharpen")!!, 0.001)
        assertEquals("Sharpness: 0.0", binding.tvSharpnessValue.text.toString())
        binding.btnBackToMenu.performClick()
        assertEquals(View.VISIBLE, binding.menuView.visibility)

        // Closing and opening a fresh support object checks that the stored contrast is applied
        // again and that the reset sharpness stays 0.
        player.close()
        val next = PlayerTestSupport()
        try {
            next.open(list)
            assertEquals(50.0, MPVLib.getPropertyDouble("contrast")!!, 0.001)
            assertEquals(0.0, MPVLib.getPropertyDouble("sharpen")!!, 0.001)
        } finally {
            next.close()
        }
    }

    @Test
    fun nightModeTogglesTheOverlayAndItsLevelIsPickedStoredAndRestored() {
        player.open(list)
        binding.nightModeBtn.performClick()
        // Turning night mode on uses the level of 50 that the dialog later shows, which is alpha
        // 0.5.
        assertEquals(View.VISIBLE, binding.nightOverlay.visibility)
        assertEquals(0.5f, binding.nightOverlay.alpha)
        assertEquals("ON", binding.nightModeBtn.text.toString())

        binding.nightModeBtn.performLongClick()
        idle()
        val slider = inDialog<Slider>(R.id.seekBar)
        assertEquals("50", inDialog<TextView>(R.id.textView).text.toString())
        val window = dialog().window!!.decorView
        val alphas = mutableListOf<Float>()
        // Records the dialog window's alpha at the start and stop of a touch, to see it fade
        // during the drag.
        slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(s: Slider) { alphas += window.alpha }
            override fun onStopTrackingTouch(s: Slider) { alphas += window.alpha }
        })
        drag(slider, 0.8f)
        assertEquals("the dialog fades while dragging and comes back", listOf(0.2f, 1f), alphas)
        // The overlay follows the slider live, with 80 giving alpha 0.8, before the dialog is
        // confirmed.
        assertEquals(0.8f, binding.nightOverlay.alpha, 0.01f)
        clickInDialog(R.id.dialogPositiveBtn)
        // Confirming stores the level as an integer percentage.
        assertEquals(80, prefs.getInt("video_param_night_overlay_alpha", 0))

        // A resumed screen reads the stored level back and keeps night mode on.
        player.launch(Intent(player.app, MPVActivity::class.java).putExtra("resume", true))
        assertEquals(View.VISIBLE, binding.nightOverlay.visibility)
        assertEquals(0.8f, binding.nightOverlay.alpha, 0.01f)
        binding.nightModeBtn.performClick()
        assertEquals(View.GONE, binding.nightOverlay.visibility)
        binding.nightModeBtn.performLongClick()
        idle()
        // Cancelling after night mode was turned off leaves the overlay hidden.
        clickInDialog(R.id.dialogNegativeBtn)
        assertEquals("cancel leaves night mode off", View.GONE, binding.nightOverlay.visibility)
    }

    @Test
    fun aspectRatioButtonCyclesTheModesAndShowsEach() {
        player.open(list)
        // Each click moves one mode on. Its toast is read and then idled away before the next
        // click. panscan is 1 only for Crop.
        val shown = (1..4).map {
            binding.aspectRatioBtn.performClick()
            toast().also { idle() } to MPVLib.getPropertyString("panscan")
        }
        assertEquals(listOf("Crop" to "1", "Stretch" to "0", "Original" to "0", "Fit" to "0"), shown)
    }

    @Test
    fun abLoopAndRepeatButtonsSetTheLoopAndShowItsState() {
        player.open(list)
        // The position is set before each click, so the button takes A and then B from the current
        // time.
        MPVManager.timePos = 10.0
        binding.abBtn.performClick()
        idle()
        assertEquals(10.0, MPVLib.getPropertyDouble("ab-loop-a")!!, 0.001)
        assertEquals("A-B: A", binding.abBtn.text.toString())
        MPVManager.timePos = 20.0
        binding.abBtn.performClick()
        idle()
        assertEquals(20.0, MPVLib.getPropertyDouble("ab-loop-b")!!, 0.001)
        assertEquals("A-B: ON", binding.abBtn.text.toString())
        binding.abBtn.performClick()
        idle()
        // A third click clears the loop, and the unset point reads "no".
        assertEquals("no", MPVLib.getPropertyString("ab-loop-a"))
        assertEquals("A-B", binding.abBtn.text.toString())

        binding.repeatBtn.performClick()
        idle()
        assertEquals("Repeat: ON", binding.repeatBtn.text.toString())
        // The test media is 100 s long (the info card shows 01:40), so this jumps to the end. With
        // repeat on, the same file starts again from 0, unpaused.
        MPVManager.timePos = 100.0
        player.waitFor("the file to start again") { MPVLib.getPropertyDouble("time-pos") == 0.0 && MPVLib.getPropertyBoolean("pause") == false }
        assertEquals(list[0].originUrl, MPVLib.getPropertyString("path"))
        binding.repeatBtn.performClick()
        idle()
        assertEquals("Repeat", binding.repeatBtn.text.toString())
    }

    @Test
    fun decoderButtonCyclesHwdecAndShowsTheCurrentDecoder() {
        player.open(list)
        binding.cycleDecoderBtn.performClick()
        // The button sends a cycle between auto and no. Its label follows hwdec-current: HW for a
        // named decoder and SW for no.
        assertEquals(listOf("cycle-values", "hwdec", "auto", "no"), MPVLib.lastCommand?.toList())
        MPVLib.setPropertyString("hwdec-current", "mediacodec")
        player.waitFor("HW") { binding.cycleDecoderBtn.text.toString() == "HW" }
        MPVLib.setPropertyString("hwdec-current", "no")
        player.waitFor("SW") { binding.cycleDecoderBtn.text.toString() == "SW" }
    }

    @Test
    fun statsPagesShowAndHideMpvStats() {
        player.open(list)
        val pages = listOf(binding.stats1, binding.stats2, binding.stats3)
        fun selected() = pages.map { it.isSelected }
        // Page 2 sends its toggle binding, while page 3 sends a plain page binding. Only the page
        // clicked is marked selected.
        binding.stats2.performClick()
        assertEquals(listOf("script-binding", "stats/display-page-2-toggle"), MPVLib.lastCommand?.toList())
        assertEquals(listOf(false, true, false), selected())
        binding.stats3.performClick()
        assertEquals(listOf("script-binding", "stats/display-page-3"), MPVLib.lastCommand?.toList())
        assertEquals(listOf(false, false, true), selected())
        // The first toggle hides stats and clears the selection. The second brings back the last
        // page, 3, as a toggle, and the service records stats as visible.
        binding.statsToggle.performClick()
        assertEquals(listOf("script-binding", "stats/display-stats-toggle"), MPVLib.lastCommand?.toList())
        assertEquals(listOf(false, false, false), selected())
        binding.statsToggle.performClick()
        assertEquals(listOf("script-binding", "stats/display-page-3-toggle"), MPVLib.lastCommand?.toList())
        assertTrue(player.service.statsVisible)
    }

    @Test
    fun mediaInfoCardShowsTheFileAndChaptersCardMovesBetweenChapters() {
        player.open(list)
        MPVLib.setPropertyString("file-format", "mp4")
        MPVLib.setPropertyString("video-codec", "h264")
        MPVLib.setPropertyString("audio-codec-name", "aac")
        MPVLib.setPropertyInt("audio-params/channel-count", 2)
        MPVLib.setPropertyInt("audio-params/samplerate", 48000)
        binding.advancedBtn.performClick()
        binding.chapterStatsEntryItem.performClick()
        assertEquals(View.VISIBLE, binding.chapterStatsHud.visibility)
        // The duration is shown as mm:ss, with 100 s shown as 01:40. The codec, channel count and
        // sample rate come from the properties set above.
        assertEquals(listOf("a.mp4", "mp4  01:40", "h264  1280x720", "aac  2 ch  48000 Hz"),
            listOf(binding.tvSpecFileName, binding.tvSpecFormatInfo, binding.tvSpecVideoInfo, binding.tvSpecAudioInfo).map { it.text.toString() })

        // The chapters are written as a count plus per-index title and time sub-properties under
        // chapter-list.
        MPVLib.setPropertyInt("chapter-list/count", 3)
        for (i in 0..2) {
            MPVLib.setPropertyString("chapter-list/$i/title", "Part ${i + 1}")
            MPVLib.setPropertyDouble("chapter-list/$i/time", i * 30.0)
        }
        MPVLib.setPropertyInt("chapter", 0)
        binding.chapterNext.performClick()
        assertEquals(1, MPVLib.getPropertyInt("chapter"))
        binding.chapterPre.performClick()
        assertEquals(0, MPVLib.getPropertyInt("chapter"))
        binding.chapterItem.performClick()
        val rows = listRows()
        // Each row is the chapter start as mm:ss followed by its title, and clicking row 2 jumps
        // to chapter 2.
        assertEquals(listOf("00:00  Part 1", "00:30  Part 2", "01:00  Part 3"), rows.rows().map { it.first() })
        rows.getChildAt(2).performClick()
        assertEquals(2, MPVLib.getPropertyInt("chapter"))
    }

    @Test
    fun orientationMirrorAndPictureInPictureButtons() {
        // With auto rotation off, the screen starts locked to its current orientation.
        prefs.edit { putBoolean("auto_rotation", false) }
        player.open(list)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, player.activity.requestedOrientation)
        binding.orientationBtn.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.activity.requestedOrientation)
        // The choice is kept in the service, so a new screen asks for the same orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.service.manualOrientation)
        player.launch(Intent(player.app, MPVActivity::class.java).putExtra("resume", true))
        assertEquals("a new screen keeps the choice", ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.activity.requestedOrientation)

        binding.mirrorBtn.performClick()
        assertEquals(listOf("vf", "toggle", "hflip"), MPVLib.lastCommand?.toList())

        binding.topPiPBtn.performClick()
        // Entering picture-in-picture hides the controls.
        assertTrue(player.activity.isInPictureInPictureMode)
        assertEquals(View.GONE, binding.controls.visibility)
    }

    @Test
    fun menuDialogsPausePlaybackAndResumeItUnlessItWasPaused() {
        player.open(list)
        binding.audioTrackItem.performClick()
        // Opening a menu dialog pauses playback. Cancelling resumes it only if it was playing when
        // the dialog opened.
        assertEquals(true, MPVManager.paused)
        dialog().cancel()
        idle()
        assertEquals(false, MPVManager.paused)

        MPVManager.paused = true
        binding.subtitleItem.performClick()
        dialog().cancel()
        idle()
        assertEquals("paused before, paused after", true, MPVManager.paused)
    }

    @Test
    fun noUiPauseAlwaysKeepsPlayingBehindDialogs() {
        // With no_ui_pause set to always, dialogs leave playback running, keep-open is on, and
        // closing the dialog leaves it unpaused.
        prefs.edit { putString("no_ui_pause", "always") }
        player.open(list)
        binding.equalizerItem.performClick()
        assertEquals(false, MPVManager.paused)
        assertEquals(true, MPVLib.getPropertyBoolean("keep-open"))
        clickInDialog(R.id.dialogNegativeBtn)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(false, MPVManager.paused)
    }
}

/*
 * Drives the home screen, built fresh for each test: every feature card, the theme picker, the
 * open-URL dialog and its refusals, the duplicate-launch case and the guard on settings while
 * playback runs. clickCard and openUrl idle the main looper after each click, so started
 * activities, dialogs and toasts are in place before they are read. Some tests set the static
 * BackgroundPlaybackService.isServiceRunning flag to mark playback as running; the After step
 * clears it.
 */
package `is`.xyz.mpv

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import `is`.xyz.mpv.localvideo.VideoFolderBrowserActivity
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.preferences.PreferenceActivity
import `is`.xyz.mpv.saf.SAFBrowserActivity
import `is`.xyz.mpv.smb.streaming.StreamingManager
import `is`.xyz.mpv.smb.SMBServerListActivity
import `is`.xyz.mpv.utils.PlayUtils
import `is`.xyz.mpv.utils.ThemeManager
import `is`.xyz.mpv.webdav.WebDAVServerListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.Socket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val shadow = shadowOf(activity)

    @After
    fun resetService() {
        BackgroundPlaybackService.isServiceRunning = false
    }

    private fun clickCard(position: Int) {
        val grid = activity.findViewById<RecyclerView>(R.id.featuresGrid)
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // the double-bang then fails the test.
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun eachCardOpensItsScreen() {
        val screens = mapOf(1 to HistoryActivity::class.java, 2 to SAFBrowserActivity::class.java,
            3 to VideoFolderBrowserActivity::class.java, 4 to SMBServerListActivity::class.java,
            5 to WebDAVServerListActivity::class.java, 6 to PreferenceActivity::class.java)
        for ((position, screen) in screens) {
            clickCard(position)
            assertEquals(screen.name, shadow.nextStartedActivity.component!!.className)
        }
        // Position 0 opens the URL dialog in place, so no activity is started.
        clickCard(0)
        assertTrue(dialog().isShowing)
        assertNull(shadow.nextStartedActivity)
    }

    @Test
    fun themeChoiceIsSavedAndApplied() {
        activity.findViewById<android.view.View>(R.id.themeToggle).performClick()
        val list = dialog().listView
        assertEquals(listOf(R.string.theme_light, R.string.theme_dark, R.string.theme_auto).map { activity.getString(it) },
            (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // Item 1 is Dark, as the order checked above shows; the choice is stored and applied as
        // the night mode.
        shadowOf(list).performItemClick(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ThemeManager.THEME_DARK, ThemeManager.getThemeMode(activity))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    private fun openUrl(text: String) {
        clickCard(0)
        val dialog = dialog()
        dialog.findViewById<EditText>(R.id.dialog_input)!!.setText(text)
        dialog.findViewById<android.view.View>(R.id.dialogPositiveBtn)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun openUrlPlaysAOneItemList() {
        openUrl("https://example.org/video.mp4")
        val intent = shadow.nextStartedActivity
        assertEquals(MPVActivity::class.java.name, intent.component!!.className)
        val list = intent.getParcelableArrayListExtra(PlayUtils.EXTRA_PLAY_LIST, FileInfo::class.java)!!
        assertEquals(listOf("https://example.org/video.mp4"), list.map { it.originUrl })
        assertEquals(0, intent.getIntExtra(PlayUtils.EXTRA_CURRENT_PLAY_INDEX, -1))
    }

    @Test
    fun openUrlRefusesWhatIsNotAPlayableUrl() {
        // An empty string, a mail link, an unsupported scheme and text with no scheme must all be
        // refused with the same toast and no activity.
        for (text in listOf("", "mailto:someone", "gopher://host/x", "just text")) {
            openUrl(text)
            assertNull(text, shadow.nextStartedActivity)
            assertEquals(text, activity.getString(R.string.uri_invalid_protocol), ShadowToast.getTextOfLatestToast())
            // Clears the toast so each case reads its own.
            ShadowToast.reset()
        }
    }

    @Test
    fun aDuplicateLaunchLeavesTheStreamingServerToThePlaybackBehindIt() {
        BackgroundPlaybackService.isServiceRunning = true
        // Resolving an smb URL starts the local streaming server and gives back a URL with the
        // port it listens on.
        val url = StreamingManager.getInstance(activity).resolveUri("smb://127.0.0.1/media/a.mp4")!!
        try {
            val copy = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            // Not being the task root marks this as a second copy of the launcher screen, which
            // must finish during create.
            shadowOf(copy.get()).setIsTaskRoot(false)
            assertTrue(copy.create().get().isFinishing)
            copy.destroy()
            // The connect throws if the copy's teardown had stopped the server that the running
            // playback uses.
            Socket("127.0.0.1", URL(url).port).close()
        } finally {
            // Resets streaming whatever happens, so the server does not carry into other tests.
            NetUi.resetStreaming()
        }
    }

    @Test
    fun settingsWhilePlaybackRunsAskToStopItFirst() {
        BackgroundPlaybackService.isServiceRunning = true
        clickCard(6)
        // With playback marked running, the card shows a dialog instead of opening settings;
        // confirming stops the service and only then starts PreferenceActivity.
        assertNull(shadow.nextStartedActivity)
        val dialog = dialog()
        dialog.findViewById<android.view.View>(R.id.dialogPositiveBtn)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BackgroundPlaybackService::class.java.name,
            shadowOf(activity.application).nextStoppedService.component!!.className)
        assertEquals(PreferenceActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
    }
}

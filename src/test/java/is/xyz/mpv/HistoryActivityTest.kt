/*
 * Seeds the watch-later history the way the player service saves it, then drives HistoryActivity
 * through each of its features. These are newest-first rows with name, size and date, thumbnails
 * shown on a ThumbnailEvent, tap-to-play with the whole history as the playlist, long-press
 * delete, clear-all and reload. A second test saves 101 entries and replays the oldest to check
 * that it returns to the top.
 */
package `is`.xyz.mpv

import androidx.core.view.isVisible
import `is`.xyz.mpv.databinding.ItemFileBinding
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.utils.CommonUtils
import `is`.xyz.mpv.utils.PlayUtils
import `is`.xyz.mpv.utils.WatchLaterUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** What the player service saves for a played file. */
    private fun played(name: String, url: String, size: Long, position: Double) {
        WatchLaterUtils.savePosition(app, CommonUtils.urlToHash(url), FileInfo(name, size, url), position, 600.0)
        // A short sleep gives each save its own timestamp, so the newest-first order is fixed.
        Thread.sleep(5)
    }

    @Test
    fun historyListsNewestFirstPlaysDeletesAndClears() {
        played("old.mp4", "/sdcard/old.mp4", 2048, 30.0)
        // 3L shl 20 bytes is shown as 3.00 MB, 2048 as 2.00 KB and 10 as 10 B.
        played("new.mkv", "content://media/new.mkv", 3L shl 20, 120.0)
        played("last.webm", "/sdcard/last.webm", 10, 200.0)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = activity.binding.fileList
        waitUntil("history") { list.childCount == 3 }
        // All entries were saved now, so each row shows today in the default locale's yyyy-MM-dd.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        assertEquals(listOf(listOf("last.webm", "10 B", today), listOf("new.mkv", "3.00 MB", today),
            listOf("old.mp4", "2.00 KB", today)), list.rows())

        // The thumbnail saved for a row's URL shows once its event arrives.
        assertTrue(ItemFileBinding.bind(list.getChildAt(2)).fileIcon.isVisible)
        // A one-byte file under the URL's hash is enough; the event then makes the row look again.
        File(app.filesDir, "thumbnails/${CommonUtils.urlToHash("/sdcard/old.mp4")}.png")
            .apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        EventBus.getDefault().post(ThumbnailEvent("/sdcard/old.mp4"))
        waitUntil("thumbnail") { ItemFileBinding.bind(list.getChildAt(2)).ivPreview.isVisible }

        // A tap plays the file with the history as the playlist; the player resumes at the saved position.
        list.getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MPVActivity::class.java.name, intent.component!!.className)
        val playList = intent.getParcelableArrayListExtra(PlayUtils.EXTRA_PLAY_LIST, FileInfo::class.java)!!
        // The playlist is the history in shown order, and the index is the tapped row, 1, which is
        // new.mkv.
        assertEquals(listOf("/sdcard/last.webm", "content://media/new.mkv", "/sdcard/old.mp4"), playList.map { it.originUrl })
        assertEquals(1, intent.getIntExtra(PlayUtils.EXTRA_CURRENT_PLAY_INDEX, -1))
        // Its saved 120 s is still there for the player to resume from.
        assertEquals(120.0, WatchLaterUtils.loadPosition(app, CommonUtils.urlToHash(playList[1].originUrl)), 0.01)

        // A long press asks, then deletes that entry.
        list.getChildAt(1).performLongClick()
        confirmDialog()
        // Row 1 was new.mkv, so last.webm and old.mp4 remain.
        waitUntil("deleted") { list.rows().map { it[0] } == listOf("last.webm", "old.mp4") }

        // The top-right button asks, then clears all; the empty history shows an empty list.
        activity.binding.layoutToolBar.topRightFab.performClick()
        confirmDialog()
        waitUntil("cleared") { activity.binding.emptyStateContainer.isVisible }
        assertEquals(0, activity.adapter.itemCount)
        assertTrue(WatchLaterUtils.getHistory(app).isEmpty())

        // The bottom button reloads.
        played("next.mp4", "/sdcard/next.mp4", 1, 9.0)
        activity.binding.rightBottomFab.performClick()
        waitUntil("reloaded") { list.rows().map { it[0] } == listOf("next.mp4") }
    }

    @Test
    fun replayingTheOldestEntryOfAFullHistoryMovesItToTheTop() {
        // Saves f0 to f100, 101 entries, so f0 is the oldest; it is then saved again at 20 s.
        for (i in 0..100) played("f$i.mp4", "/sdcard/f$i.mp4", 1, 10.0)
        played("f0.mp4", "/sdcard/f0.mp4", 1, 20.0)
        val history = WatchLaterUtils.getHistory(app)
        assertEquals("/sdcard/f0.mp4", history.first().filePath)
        // Positions are stored as Float, so the 20.0 save reads back as 20f.
        assertEquals(20f, history.first().position)
    }
}

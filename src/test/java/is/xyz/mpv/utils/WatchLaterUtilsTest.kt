/*
 * Checks that WatchLaterUtils keeps a resume position per key together with the file's FileInfo,
 * reads it back, lists the saved files as history and forgets a key once it is removed. A second
 * test shows that a position of zero saves nothing.
 */
package `is`.xyz.mpv.utils

import org.robolectric.RuntimeEnvironment
import `is`.xyz.mpv.model.FileInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchLaterUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun savedPositionIsListedReadBackAndRemoved() {
        WatchLaterUtils.savePosition(context, "k1", FileInfo("a.mp4", 10L, "/sdcard/a.mp4"), 30.0, 100.0)
        WatchLaterUtils.savePosition(context, "k2", FileInfo("b.mp4", 20L, "/sdcard/b.mp4"), 98.0, 100.0)

        assertEquals(30.0, WatchLaterUtils.loadPosition(context, "k1"), 0.001)
        // Within the last 5 s the position is pulled back so playback does not start at the very end.
        assertEquals(95.0, WatchLaterUtils.loadPosition(context, "k2"), 0.001)
        // History is compared as a set, so the test does not depend on the order in which
        // getHistory returns entries.
        assertEquals(setOf("a.mp4", "b.mp4"), WatchLaterUtils.getHistory(context).map { it.fileName }.toSet())

        WatchLaterUtils.removePosition(context, "k1")
        // A key with nothing saved reads back as -1.0.
        assertEquals(-1.0, WatchLaterUtils.loadPosition(context, "k1"), 0.001)
        // Only k2's file is left, and this time it is checked by its path instead of its name.
        assertEquals(listOf("/sdcard/b.mp4"), WatchLaterUtils.getHistory(context).map { it.filePath })
    }

    @Test
    fun nothingIsSavedWithoutPositionOrDuration() {
        WatchLaterUtils.savePosition(context, "k", FileInfo("a.mp4", 10L, "/a.mp4"), 0.0, 100.0)
        assertTrue(WatchLaterUtils.getHistory(context).isEmpty())
    }
}

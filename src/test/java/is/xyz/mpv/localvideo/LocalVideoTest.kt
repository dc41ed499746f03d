package `is`.xyz.mpv.localvideo

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.core.view.isVisible
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.rows
import `is`.xyz.mpv.utils.PlayUtils
import `is`.xyz.mpv.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** MediaStore's video table, answering the app's own selection and order through SQLite. */
class FakeMediaStore : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT," +
            " _display_name TEXT, _data TEXT, _size INTEGER, duration INTEGER, mime_type TEXT, date_added INTEGER)")
        fun add(id: Int, bucket: String, name: String, mime: String, size: Long, added: Long) =
            execSQL("INSERT INTO video VALUES (?, ?, ?, ?, ?, ?, 1000, ?, ?)",
                arrayOf(id, "b$bucket", bucket, name, "/sdcard/$bucket/$name", size, mime, added))
        add(1, "Movies", "a.mp4", "video/mp4", 1536, 1_700_000_000)
        add(2, "Camera", "c1.mp4", "video/mp4", 10, 1_700_000_000)
        add(3, "Movies", "b.mkv", "video/x-matroska", 100, 1_700_100_000)
        add(4, "Movies", "song.mp3", "audio/mpeg", 5, 1_700_200_000)
    }
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        db.query("video", projection, selection, args, null, null, order)
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class LocalVideoTest {
    @Test
    fun foldersAfterPermissionThenVideosThenPlay() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val folders = Robolectric.buildActivity(VideoFolderBrowserActivity::class.java).setup().get()

        // Refused: permission_denied and an empty list.
        val request = shadowOf(folders).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_VIDEO), request.requestedPermissions.toList())
        folders.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitUntil("denied") { ShadowToast.getTextOfLatestToast() == "Permission denied" }
        assertTrue(folders.binding.emptyStateContainer.isVisible)

        // Granted: MediaStore's video folders with their counts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        folders.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil("folders") { folders.binding.fileList.childCount == 2 }
        assertEquals(listOf(listOf("Camera", "1 videos"), listOf("Movies", "2 videos")), folders.binding.fileList.rows())
        assertTrue(!folders.binding.emptyStateContainer.isVisible)

        // A folder lists its videos, newest first.
        folders.binding.fileList.getChildAt(1).performClick()
        val open = shadowOf(folders).nextStartedActivity
        val videos = Robolectric.buildActivity(VideoFileBrowserActivity::class.java, open).setup().get()
        assertEquals("Movies", videos.binding.subtitleTextView.text.toString())
        waitUntil("videos") { videos.binding.fileList.childCount == 2 }
        fun day(seconds: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(seconds * 1000))
        assertEquals(listOf(listOf("b.mkv", "100 B", day(1_700_100_000)), listOf("a.mp4", "1.50 KB", day(1_700_000_000))),
            videos.binding.fileList.rows())

        // A tap plays it with its folder as the playlist.
        videos.binding.fileList.getChildAt(1).performClick()
        val play = shadowOf(videos).nextStartedActivity
        assertEquals(MPVActivity::class.java.name, play.component!!.className)
        assertEquals(listOf(FileInfo("b.mkv", 100, "/sdcard/Movies/b.mkv"), FileInfo("a.mp4", 1536, "/sdcard/Movies/a.mp4")),
            play.getParcelableArrayListExtra(PlayUtils.EXTRA_PLAY_LIST, FileInfo::class.java))
        assertEquals(1, play.getIntExtra(PlayUtils.EXTRA_CURRENT_PLAY_INDEX, -1))
    }
}

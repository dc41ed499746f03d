package `is`.xyz.mpv.saf

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import androidx.core.view.isVisible
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.R
import `is`.xyz.mpv.confirmDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A storage app's folder tree, answering DocumentsContract's document and children URIs; "root/locked"
 * refuses to be read. (Robolectric's resolver calls the query form that DocumentsProvider refuses.)
 */
class FakeDocuments : ContentProvider() {
    private val docs = linkedMapOf(
        "root" to Triple("Movies", Document.MIME_TYPE_DIR, 0L),
        "root/sub" to Triple("Sub", Document.MIME_TYPE_DIR, 0L),
        "root/locked" to Triple("Locked", Document.MIME_TYPE_DIR, 0L),
        "root/a.mp4" to Triple("a.mp4", "video/mp4", 2048L),
        "root/b.mkv" to Triple("b.mkv", "video/x-matroska", 10L),
        "root/sub/c.mp4" to Triple("c.mp4", "video/mp4", 10L))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val id = DocumentsContract.getDocumentId(uri)
        val ids = if (uri.lastPathSegment != "children") listOf(id)
            else if (id == "root/locked") throw SecurityException("no access")
            else docs.keys.filter { it.substringBeforeLast('/', "") == id }
        return MatrixCursor(projection).apply {
            ids.forEach { doc ->
                val (name, mime, size) = docs.getValue(doc)
                addRow(columnNames.map { when (it) {
                    Document.COLUMN_DOCUMENT_ID -> doc
                    Document.COLUMN_DISPLAY_NAME -> name
                    Document.COLUMN_MIME_TYPE -> mime
                    Document.COLUMN_SIZE -> size
                    Document.COLUMN_LAST_MODIFIED -> MODIFIED
                    else -> null
                } })
            }
        }
    }
    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "test.documents"
        const val MODIFIED = 1_700_000_000_000L
    }
}

@RunWith(RobolectricTestRunner::class)
class SafTest {
    private val tree = DocumentsContract.buildTreeDocumentUri(FakeDocuments.AUTHORITY, "root")
    private fun url(id: String) = DocumentsContract.buildDocumentUriUsingTree(tree, id).toString()
    private fun day(ms: Long, pattern: String = "yyyy-MM-dd") = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(ms))

    @Test
    fun grantedFolderIsListedBrowsedPlayedAndRemoved() {
        Robolectric.setupContentProvider(FakeDocuments::class.java, FakeDocuments.AUTHORITY)
        val folders = Robolectric.buildActivity(SAFBrowserActivity::class.java).setup().get()
        assertTrue(folders.binding.emptyStateContainer.isVisible)

        // The add button opens the system folder picker; the folder it returns is kept and listed.
        folders.binding.rightBottomFab.performClick()
        val picker = shadowOf(folders).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        shadowOf(folders).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
        val grant = folders.contentResolver.persistedUriPermissions.single()
        assertEquals(tree, grant.uri)
        waitUntil("granted folder") { folders.binding.fileList.childCount == 1 }
        assertEquals(listOf(listOf("Movies", day(grant.persistedTime, "yyyy-MM-dd HH:mm"))), folders.binding.fileList.rows())

        // A tap browses it; a folder opens, ".." goes back up.
        folders.binding.fileList.getChildAt(0).performClick()
        val files = Robolectric.buildActivity(SafFileBrowserActivity::class.java, shadowOf(folders).nextStartedActivity).setup().get()
        val list = files.binding.fileList
        val top = listOf(listOf("Sub", "Folder"), listOf("Locked", "Folder"),
            listOf("a.mp4", "2.00 KB", day(FakeDocuments.MODIFIED)), listOf("b.mkv", "10 B", day(FakeDocuments.MODIFIED)))
        waitUntil("folder") { list.rows() == top }
        list.getChildAt(0).performClick()
        waitUntil("sub folder") { list.rows().map { it[0] } == listOf("..", "c.mp4") }
        list.getChildAt(0).performClick()
        waitUntil("back up") { list.rows() == top }

        // A folder that can't be read says so; back goes up.
        list.getChildAt(1).performClick()
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "Storage is not accessible" }
        files.onBackPressedDispatcher.onBackPressed()
        waitUntil("back") { list.rows() == top }

        // A file plays through its content:// URL, with the folder's files as the playlist.
        list.getChildAt(3).performClick()
        val play = shadowOf(files).nextStartedActivity
        assertEquals(MPVActivity::class.java.name, play.component!!.className)
        assertEquals(listOf(FileInfo("a.mp4", 2048, url("root/a.mp4")), FileInfo("b.mkv", 10, url("root/b.mkv"))),
            play.getParcelableArrayListExtra(PlayUtils.EXTRA_PLAY_LIST, FileInfo::class.java))
        assertEquals(1, play.getIntExtra(PlayUtils.EXTRA_CURRENT_PLAY_INDEX, -1))
        // Back at the granted folder itself closes the screen.
        files.onBackPressedDispatcher.onBackPressed()
        assertTrue(files.isFinishing)

        // Its menu asks, then removes the grant.
        folders.binding.fileList.getChildAt(0).findViewById<View>(R.id.serverMenuBtn).performClick()
        val menu = findList(WindowManagerGlobal.getInstance().windowViews.last())!!
        waitUntil("menu") { menu.childCount == 1 }
        menu.performItemClick(menu.getChildAt(0), 0, 0)
        confirmDialog()
        waitUntil("removed") { folders.binding.emptyStateContainer.isVisible && ShadowToast.getTextOfLatestToast() == "Folder access removed" }
        assertTrue(folders.contentResolver.persistedUriPermissions.isEmpty())
    }

    private fun findList(v: View): ListView? = v as? ListView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findList(g.getChildAt(it)) } }
}

/*
 * Drives the WebDAV screens under Robolectric against a local WebDAV server from TestServers,
 * which is started once for the class and stopped after it. The tests add, test, edit and delete a
 * server in the list, refuse a missing URL and a wrong password, browse the server's folders, and
 * hand a tapped file and its folder to MPVActivity as a playlist. Robolectric builds each activity
 * separately, so the tests link them by hand: the intent one activity starts is used to build the
 * next, and results are fed back with receiveResult. resetStreaming runs after every test.
 */
package `is`.xyz.mpv.webdav

import android.app.Activity
import android.content.Intent
import androidx.core.view.isVisible
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.NetUi.clickPopupItem
import `is`.xyz.mpv.NetUi.clickRow
import `is`.xyz.mpv.NetUi.confirmDialog
import `is`.xyz.mpv.NetUi.readRange
import `is`.xyz.mpv.NetUi.resetStreaming
import `is`.xyz.mpv.NetUi.started
import `is`.xyz.mpv.NetUi.texts
import `is`.xyz.mpv.NetUi.waitForToast
import `is`.xyz.mpv.NetUi.waitUntil
import `is`.xyz.mpv.R
import `is`.xyz.mpv.TestServers
import `is`.xyz.mpv.TestServers.PASSWORD
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.utils.PlayUtils
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebDavTest {
    companion object {
        private lateinit var dav: TestServers.Server

        @BeforeClass @JvmStatic
        fun startServer() { dav = TestServers.startWebDav() }

        @AfterClass @JvmStatic
        fun stopServer() = dav.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val url get() = "http://127.0.0.1:${dav.port}/remote/dav"

    @After
    fun tearDown() = resetStreaming()

    /**
     * Stores a server with id server_1 and name nas straight into the credential store, opens the
     * server list, taps the nas row and builds the file browser from the intent the list started.
     */
    private fun browser(): WebDAVFileBrowserActivity {
        WebDAVCredentialStore(app).saveServer(WebDAVCredentialStore.ServerConfig("server_1", "nas", url, "u", PASSWORD))
        val list = Robolectric.buildActivity(WebDAVServerListActivity::class.java).setup().get()
        list.binding.fileList.clickRow(R.id.serverName, "nas")
        return Robolectric.buildActivity(WebDAVFileBrowserActivity::class.java, list.started()).setup().get()
    }

    // Servers
    @Test
    fun serverIsTestedSavedEditedAndDeletedFromTheList() {
        val list = Robolectric.buildActivity(WebDAVServerListActivity::class.java).setup().get()
        assertTrue(list.binding.emptyStateContainer.isVisible)
        list.binding.rightBottomFab.performClick()
        // The FAB starts the config screen for a result; its intent is kept so that the same
        // request can be answered later with receiveResult.
        val add = shadowOf(list).nextStartedActivityForResult.intent
        val config = Robolectric.buildActivity(WebDAVServerConfigActivity::class.java, add).setup().get()
        with(config.binding) {
            webdavConfigDisplayName.setText("nas")
            webdavConfigUrl.setText(url)
            webdavConfigUsername.setText("u")
            webdavConfigPassword.setText(PASSWORD)
            testConnectionBtn.performClick()
            // The connection test has to report success against the local server before the config
            // is saved.
            waitForToast(R.string.smb_connection_success)
            saveBtn.performClick()
        }
        // The config activity was built on its own, so its OK result is handed to the list by
        // hand. The list then shows the saved server as "url (u)".
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null)
        assertEquals(listOf("$url (u)"), list.binding.fileList.texts(R.id.serverDetails))

        // The third argument taps the row's menu button instead of the row itself, which opens the
        // popup with edit and delete.
        list.binding.fileList.clickRow(R.id.serverName, "nas", R.id.serverMenuBtn)
        clickPopupItem(R.id.action_edit)
        val edit = shadowOf(list).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(WebDAVServerConfigActivity::class.java, edit).setup().get()
        // The editor comes up filled from the store, including the password.
        assertEquals(PASSWORD, editor.binding.webdavConfigPassword.text.toString())
        editor.binding.webdavConfigDisplayName.setText("office")
        editor.binding.saveBtn.performClick()
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null)
        assertEquals(listOf("office"), list.binding.fileList.texts(R.id.serverName))

        list.binding.fileList.clickRow(R.id.serverName, "office", R.id.serverMenuBtn)
        clickPopupItem(R.id.action_delete)
        // Choosing delete only asks for confirmation: the server stays stored until the dialog is
        // confirmed.
        assertEquals(1, WebDAVCredentialStore(app).getAllServers().size)
        confirmDialog()
        assertTrue(list.binding.emptyStateContainer.isVisible)
        assertTrue(WebDAVCredentialStore(app).getAllServers().isEmpty())
    }

    @Test
    fun configRefusesAMissingUrlAndReportsAFailedLogin() {
        // Built without extras, so the screen starts with empty fields.
        val config = Robolectric.buildActivity(WebDAVServerConfigActivity::class.java).setup().get()
        config.binding.saveBtn.performClick()
        waitForToast(R.string.webdav_url_required)
        // A refused save leaves the screen open.
        assertFalse(config.isFinishing)
        with(config.binding) {
            webdavConfigUrl.setText(url)
            webdavConfigUsername.setText("u")
            // The right URL and user with a wrong password make the connection test fail.
            webdavConfigPassword.setText("wrong")
            testConnectionBtn.performClick()
        }
        waitForToast(R.string.smb_connection_failed)
    }

    // Folders
    @Test
    fun tappingAServerBrowsesItsFoldersDownAndBackUp() {
        val browser = browser()
        assertEquals(app.getString(R.string.webdav_title), browser.binding.layoutToolBar.titleTextView.text)
        assertEquals("nas", browser.binding.subtitleTextView.text)
        val files = browser.binding.fileList
        val root = setOf("a clip.mp4", "b.mkv", "sub")
        // The listing loads in the background, so the test polls. The root is compared as a set
        // because its order is not asserted.
        waitUntil("server root") { files.texts(R.id.fileName).toSet() == root }
        files.clickRow(R.id.fileName, "sub")
        // A subfolder lists a ".." entry first; the root has none.
        waitUntil("sub folder") { files.texts(R.id.fileName) == listOf("..", "c.mp4") }
        // Back goes up one folder instead of closing the browser.
        browser.onBackPressedDispatcher.onBackPressed()
        waitUntil("server root again") { files.texts(R.id.fileName).toSet() == root }
    }

    @Test
    fun unknownServerIdClosesTheBrowser() {
        // No server with id "gone" is stored, so the browser closes at once and shows a connection
        // failure.
        val intent = Intent(app, WebDAVFileBrowserActivity::class.java).putExtra("server_id", "gone")
        val browser = Robolectric.buildActivity(WebDAVFileBrowserActivity::class.java, intent).setup().get()
        assertTrue(browser.isFinishing)
        waitForToast(R.string.smb_connection_failed)
    }

    // Play
    @Test
    fun tappingAFilePlaysTheFolderThroughTheLocalStreamingServer() {
        val browser = browser()
        waitUntil("server root") { "a clip.mp4" in browser.binding.fileList.texts(R.id.fileName) }
        browser.binding.fileList.clickRow(R.id.fileName, "a clip.mp4")
        val intent = browser.started()
        assertEquals(MPVActivity::class.java.name, intent.component?.className)
        val playList = intent.getParcelableArrayListExtra(PlayUtils.EXTRA_PLAY_LIST, FileInfo::class.java)!!
        assertEquals(setOf("webdav://server_1/remote/dav/a clip.mp4", "webdav://server_1/remote/dav/b.mkv"), playList.map { it.originUrl }.toSet())
        // The current index points at the tapped file inside that playlist.
        val played = playList[intent.getIntExtra(PlayUtils.EXTRA_CURRENT_PLAY_INDEX, -1)]
        assertEquals("a clip.mp4", played.fileName)

        val local = BackgroundPlaybackService().resolveUri(played.originUrl)!!
        val (status, range, body) = readRange(local, "bytes=4000-")
        assertEquals(206, status)
        assertEquals("bytes 4000-4999/5000", range)
        assertArrayEquals(TestServers.CLIP.copyOfRange(4000, 5000), body)
    }
}

package `is`.xyz.mpv.smb

import android.app.Activity
import android.content.Intent
import androidx.core.view.isVisible
import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.R
import `is`.xyz.mpv.TestServers
import `is`.xyz.mpv.TestServers.PASSWORD
import `is`.xyz.mpv.NetUi.clickPopupItem
import `is`.xyz.mpv.NetUi.clickRow
import `is`.xyz.mpv.NetUi.confirmDialog
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.NetUi.readRange
import `is`.xyz.mpv.NetUi.resetStreaming
import `is`.xyz.mpv.smb.streaming.StreamingManager
import `is`.xyz.mpv.NetUi.started
import `is`.xyz.mpv.NetUi.texts
import `is`.xyz.mpv.utils.PlayUtils
import `is`.xyz.mpv.NetUi.waitForToast
import `is`.xyz.mpv.NetUi.waitUntil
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
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SmbTest {
    companion object {
        private lateinit var smb: TestServers.Server

        @BeforeClass @JvmStatic
        fun startServer() { smb = TestServers.startSmb() }

        @AfterClass @JvmStatic
        fun stopServer() = smb.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val user = TestServers.user

    @After
    fun tearDown() = resetStreaming()

    private fun saveServer(port: Int = smb.port) = SMBCredentialStore(app).saveServer(
        SMBCredentialStore.SMBServerConfig("server_1", "nas", "127.0.0.1", port, user, PASSWORD, saveCredentials = true)
    )

    private fun browser(): SMBFileBrowserActivity {
        saveServer()
        val intent = Intent(app, SMBFileBrowserActivity::class.java).putExtra("server_id", "server_1").putExtra("share_name", "media")
        return Robolectric.buildActivity(SMBFileBrowserActivity::class.java, intent).setup().get()
    }

    // Servers
    @Test
    fun serverIsTestedSavedEditedAndDeletedFromTheList() {
        val list = Robolectric.buildActivity(SMBServerListActivity::class.java).setup().get()
        assertTrue(list.binding.emptyStateContainer.isVisible)
        list.binding.rightBottomFab.performClick()
        val add = shadowOf(list).nextStartedActivityForResult.intent
        val config = Robolectric.buildActivity(SMBServerConfigActivity::class.java, add).setup().get()
        with(config.binding) {
            nameEdit.setText("nas")
            hostnameEdit.setText("127.0.0.1")
            portEdit.setText("${smb.port}")
            usernameEdit.setText(user)
            passwordEdit.setText(PASSWORD)
            testConnectionBtn.performClick()
            waitForToast(R.string.smb_connection_success)
            saveBtn.performClick()
        }
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null)
        assertEquals(listOf("127.0.0.1:${smb.port} ($user)"), list.binding.fileList.texts(R.id.serverDetails))

        list.binding.fileList.clickRow(R.id.serverName, "nas", R.id.serverMenuBtn)
        clickPopupItem(R.id.action_edit)
        val edit = shadowOf(list).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(SMBServerConfigActivity::class.java, edit).setup().get()
        assertEquals(PASSWORD, editor.binding.passwordEdit.text.toString())
        editor.binding.nameEdit.setText("office")
        editor.binding.saveBtn.performClick()
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null)
        assertEquals(listOf("office"), list.binding.fileList.texts(R.id.serverName))

        list.binding.fileList.clickRow(R.id.serverName, "office", R.id.serverMenuBtn)
        clickPopupItem(R.id.action_delete)
        assertEquals(1, SMBCredentialStore(app).getAllServers().size)
        confirmDialog()
        assertTrue(list.binding.emptyStateContainer.isVisible)
        assertTrue(SMBCredentialStore(app).getAllServers().isEmpty())
    }

    @Test
    fun configRefusesAnEmptyHostAndReportsAFailedLogin() {
        val config = Robolectric.buildActivity(SMBServerConfigActivity::class.java).setup().get()
        config.binding.saveBtn.performClick()
        waitForToast(R.string.smb_hostname_required)
        assertFalse(config.isFinishing)
        with(config.binding) {
            hostnameEdit.setText("127.0.0.1")
            portEdit.setText("${smb.port}")
            usernameEdit.setText(user)
            passwordEdit.setText("wrong")
            testConnectionBtn.performClick()
        }
        waitForToast(R.string.smb_connection_failed)
    }

    // Shares
    @Test
    fun tappingAServerListsItsDiskSharesButNotHiddenOnes() {
        saveServer()
        val list = Robolectric.buildActivity(SMBServerListActivity::class.java).setup().get()
        list.binding.fileList.clickRow(R.id.serverName, "nas")
        val shares = Robolectric.buildActivity(SMBShareListActivity::class.java, list.started()).setup().get()
        waitUntil("shares") { shares.binding.fileList.isVisible }
        assertEquals(listOf("media"), shares.binding.fileList.texts(R.id.shareName))

        shares.binding.fileList.clickRow(R.id.shareName, "media")
        waitUntil("browser started") { shadowOf(shares).peekNextStartedActivity() != null }
        val browse = shares.started()
        assertEquals(SMBFileBrowserActivity::class.java.name, browse.component?.className)
        assertEquals("server_1" to "media", browse.getStringExtra("server_id") to browse.getStringExtra("share_name"))
    }

    @Test
    fun failedShareListingShowsTheEmptyStateAndTheButtonRetries() {
        val port = TestServers.freePort()
        saveServer(port)
        val intent = Intent(app, SMBShareListActivity::class.java).putExtra("server_id", "server_1")
        val shares = Robolectric.buildActivity(SMBShareListActivity::class.java, intent).setup().get()
        waitUntil("failure shown") { shares.binding.emptyStateContainer.isVisible }
        assertFalse(shares.binding.fileList.isVisible)

        val late = TestServers.startSmb(port)
        try {
            shares.binding.rightBottomFab.performClick()
            waitUntil("shares on retry") { shares.binding.fileList.isVisible }
            assertEquals(listOf("media"), shares.binding.fileList.texts(R.id.shareName))
        } finally {
            late.stop()
        }
    }

    // Files
    @Test
    fun shareBrowsesDownIntoAFolderAndBackUp() {
        val files = browser().binding.fileList
        val root = setOf("a clip.mp4", "b.mkv", "sub")
        waitUntil("share root") { files.texts(R.id.fileName).toSet() == root }
        files.clickRow(R.id.fileName, "sub")
        waitUntil("sub folder") { files.texts(R.id.fileName) == listOf("..", "c.mp4") }
        files.clickRow(R.id.fileName, "..")
        waitUntil("share root again") { files.texts(R.id.fileName).toSet() == root }
    }

    // Play
    @Test
    fun tappingAFilePlaysItThroughTheLocalStreamingServer() {
        val browser = browser()
        waitUntil("share root") { "a clip.mp4" in browser.binding.fileList.texts(R.id.fileName) }
        browser.binding.fileList.clickRow(R.id.fileName, "a clip.mp4")
        val intent = browser.started()
        assertEquals(MPVActivity::class.java.name, intent.component?.className)
        val playList = intent.getParcelableArrayListExtra(PlayUtils.EXTRA_PLAY_LIST, FileInfo::class.java)!!
        assertEquals(setOf("a clip.mp4", "b.mkv"), playList.map { it.fileName }.toSet())
        val played = playList[intent.getIntExtra(PlayUtils.EXTRA_CURRENT_PLAY_INDEX, -1)]
        assertEquals("smb://$user:$PASSWORD@127.0.0.1:${smb.port}/media/a clip.mp4", played.originUrl)

        val url = BackgroundPlaybackService().resolveUri(played.originUrl)!!
        assertTrue(url, url.matches(Regex("http://localhost:\\d+/[0-9a-f]{32}")))
        val (status, range, body) = readRange(url, "bytes=100-1099")
        assertEquals(206, status)
        assertEquals("bytes 100-1099/5000", range)
        assertArrayEquals(TestServers.CLIP.copyOfRange(100, 1100), body)
    }

    /** The TCP connections open from a client to the SMB server. */
    private fun smbConnections() = listOf("tcp", "tcp6").flatMap { java.io.File("/proc/net/$it").readLines().drop(1) }.map { it.trim().split(Regex("\\s+")) }
        .count { it[2].endsWith(":%04X".format(smb.port)) && it[3] == "01" }

    @Test
    fun streamServerMovesOffABusyPortAndAnswersAnUnreadableFileWithAnError() {
        val busy = try { ServerSocket(8080, 1, InetAddress.getByName("127.0.0.1")) } catch (e: Exception) { null }
        try {
            val url = StreamingManager.getInstance(app).resolveUri("smb://$user:$PASSWORD@127.0.0.1:${smb.port}/media/missing.mp4")!!
            assertTrue(url, URL(url).port > 8080)
            val open = smbConnections()
            assertEquals(500, readRange(url, "bytes=0-").first)
            // The failed open leaves no connection behind.
            waitUntil("client closed") { smbConnections() <= open }
        } finally {
            busy?.close()
        }
    }
}

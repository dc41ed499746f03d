/*
 * Browses one saved WebDAV server. onCreate takes the server id from the Intent, sets the title
 * and subtitle, starts at "/" and builds a WebDAVManager from the stored credentials. The base
 * class then calls loadFiles, which lists currentPath through that manager, and a file click hands
 * the file to playFileWithPlayList. A missing or unknown id shows a connection-failed toast and
 * finishes the activity.
 */
package `is`.xyz.mpv.webdav

import android.os.Bundle

import `is`.xyz.mpv.BaseFileListActivity
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.smb.File
import `is`.xyz.mpv.utils.WebDAVManager

/**
 * WebDAV文件浏览Activity
 */
class WebDAVFileBrowserActivity : BaseFileListActivity() {

    private lateinit var credentialStore: WebDAVCredentialStore
    private var webDAVManager: WebDAVManager? = null
    private var serverId: String = ""

    override suspend fun loadFiles(): List<File> {
        // While the manager is null, for example after initServer failed, this returns an empty
        // list instead of throwing.
        return webDAVManager?.listFiles(currentPath)?.toMutableList() ?: mutableListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        credentialStore = WebDAVCredentialStore(this)

        serverId = intent.getStringExtra("server_id") ?: ""
        // return after finish() keeps the rest of setup from running with an empty id.
        if (serverId.isEmpty()) {
            ToastUtils.showToast(R.string.smb_connection_failed)
            finish()
            return
        }

        binding.layoutToolBar.titleTextView.text = getString(R.string.webdav_title)
        binding.subtitleTextView.text = intent.getStringExtra("server_name") ?: ""
        // Both base-class paths must be set before anything lists files, because loadFiles reads
        // currentPath.
        rootPath = "/"
        currentPath = rootPath

        initServer()
    }

    private fun initServer() {
        // The credentials are looked up again by id, so an entry deleted after the Intent was
        // built ends the activity here.
        val server = credentialStore.getServer(serverId)
        if (server == null) {
            ToastUtils.showToast(R.string.smb_connection_failed)
            finish()
            return
        }
        webDAVManager = WebDAVManager(
            serverId,
            server.url,
            server.username,
            server.password
        )
    }

    override fun onFileClick(file: File, position: Int) {
        this.playFileWithPlayList(file)
    }
}

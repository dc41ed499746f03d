/*
 * Browses a document-tree Uri passed in the launching intent on the shared file-list screen.
 * onCreate sets rootPath, currentPath and the helper that loadFiles relies on.
 */
package `is`.xyz.mpv.saf

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import `is`.xyz.mpv.BaseFileListActivity
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.smb.File

class SafFileBrowserActivity : BaseFileListActivity() {
    private lateinit var documentHelper: SAFDocumentHelper

    override suspend fun loadFiles(): MutableList<File> {
        val rootUri = Uri.parse(rootPath)
        val currentUri = Uri.parse(currentPath)
        
        // Listing resolves the current folder against the root Uri; the result is copied into the
        // mutable list the base class expects.
        val files = documentHelper.listFiles(rootUri, currentUri)
        return files.toMutableList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootUri = intent.getStringExtra("uri")
        // Without a "uri" extra there is nothing to browse, so the activity closes after the
        // toast.
        if (rootUri == null) {
            ToastUtils.showToast(R.string.saf_storage_not_accessible)
            finish()
            return
        }

        rootPath = rootUri
        currentPath = rootPath

        documentHelper = SAFDocumentHelper(this)

        val titleTextView = binding.layoutToolBar.titleTextView
        titleTextView.text = getString(R.string.saf_browser_title)

        val subtitleTextView: TextView = binding.subtitleTextView
        // A missing "name" extra leaves the subtitle empty.
        subtitleTextView.text = intent.getStringExtra("name") ?: ""
    }

    override fun onFileClick(file: File, position: Int) {
        playFileWithPlayList(file)
    }
}

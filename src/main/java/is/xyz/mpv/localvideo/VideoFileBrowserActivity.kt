/*
 * Lists the videos of one media folder, identified by the bucketId intent extra, and plays a
 * tapped file together with its playlist. onCreate checks the extra, sets the titles, and sets
 * rootPath and currentPath to the bucket id, which loadFiles passes to VideoManager.
 */
package `is`.xyz.mpv.localvideo

import android.os.Bundle
import `is`.xyz.mpv.BaseFileListActivity
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.smb.File

class VideoFileBrowserActivity : BaseFileListActivity() {

    private val videoManager = VideoManager.getInstance()

    override suspend fun loadFiles(): MutableList<File> {
        return videoManager.getVideosInFolder(this, currentPath).toMutableList()
    }

    override fun onFileClick(file: File, position: Int) {
        playFileWithPlayList(file)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val bucketId = intent.getStringExtra("bucketId") ?: ""
        // A missing or empty extra shows a toast and finishes the activity before any path is set.
        if (bucketId.isEmpty()) {
            ToastUtils.showToast(getString(R.string.invalid_folder))
            finish()
            return
        }

        binding.layoutToolBar.titleTextView.text = getString(R.string.local_video_browser)
        binding.subtitleTextView.text = intent.getStringExtra("folderName") ?: ""

        rootPath = bucketId
        currentPath = rootPath
    }
}

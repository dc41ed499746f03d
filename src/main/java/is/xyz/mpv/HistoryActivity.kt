/*
 * Lists the watch-later history as file rows that the base list activity loads through loadFiles.
 * The top-right button clears every entry, and a long press removes one entry. Each of these asks
 * first in a non-cancelable confirm dialog, then calls refreshFiles(true) so the list reflects the
 * change. Tapping a row plays it.
 */
package `is`.xyz.mpv

import android.os.Bundle
import android.view.View
import `is`.xyz.mpv.databinding.CommonActivityListBinding
import `is`.xyz.mpv.smb.File
import `is`.xyz.mpv.smb.FileAdapter
import `is`.xyz.mpv.utils.CommonUtils
import `is`.xyz.mpv.utils.DialogUtils
import `is`.xyz.mpv.utils.WatchLaterUtils

class HistoryActivity : BaseFileListActivity() {

    override suspend fun loadFiles(): MutableList<File> {
        // Each history record becomes one File built from its name, path, size and timestamp, with
        // both boolean arguments set to false.
        return WatchLaterUtils.getHistory(this).map {
            File(it.fileName, it.filePath, false, it.fileSize,
                it.timestamp, false)
        }.toMutableList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.layoutToolBar.titleTextView.text = getString(R.string.history_title)
        binding.subtitleTextView.text = getString(R.string.home)

        rootPath = ""
        currentPath = rootPath
        
        binding.layoutToolBar.topRightFab.visibility = View.VISIBLE
        binding.layoutToolBar.topRightFab.setImageResource(R.drawable.ic_delete_24dp)
        binding.layoutToolBar.topRightFab.setOnClickListener {
            val title = getString(R.string.history_clear_all_title)
            val message = getString(R.string.history_clear_all_message)
            // Because the dialog is not cancelable, it closes only through its buttons. On
            // confirm, all stored history is cleared before the list is refreshed.
            DialogUtils.showConfirmDialog(this, title, message, onConfirm = {
                WatchLaterUtils.clearAll(this)
                refreshFiles(true)
            }, cancelable = false)
        }

        adapter.setOnItemLongClickListener(object : FileAdapter.OnItemLongClickListener {
            override fun onItemLongClick(file: File, position: Int) {
                val title = getString(R.string.history_delete_title)
                val message = getString(R.string.history_delete_message, file.name)
                // The entry is removed by the hash that CommonUtils.urlToHash makes from the file
                // path, not by its position in the list.
                DialogUtils.showConfirmDialog(this@HistoryActivity, title, message, onConfirm = {
                    WatchLaterUtils.removePosition(this@HistoryActivity, CommonUtils.urlToHash(file.path))
                    refreshFiles(true)
                }, cancelable = false)
            }
        })
    }

    /**
     * Tapping any row hands the file to playFileWithPlayList.
     */
    override fun onFileClick(file: File, position: Int) {
        playFileWithPlayList(file)
    }
}

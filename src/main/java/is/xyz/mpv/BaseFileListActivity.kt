/*
 * Shows a list of remote or local files and lets the user walk through folders. refreshFiles is
 * the only path that loads: it cancels or keeps the running job, calls the subclass's loadFiles on
 * IO, rewrites play paths, adds a ".." row below the root, and fills the adapter. openFolder and
 * goUp only change currentPath and the parentPaths stack, then force a refresh. The stack decides
 * both whether a ".." row appears and whether back goes up a level. Thumbnail events from EventBus
 * redraw the rows whose path matches.
 */
package `is`.xyz.mpv

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.ThemeUtils
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.divider.MaterialDividerItemDecoration
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.CommonActivityListBinding
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.smb.File
import `is`.xyz.mpv.smb.FileAdapter
import `is`.xyz.mpv.ui.bindFileBrowser
import `is`.xyz.mpv.utils.PlayUtils
import `is`.xyz.mpv.webdav.WebDAVFileBrowserActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A browsable file list. Subclasses set rootPath and currentPath in their onCreate, after
 * super.onCreate; the first load starts once onCreate has returned and runs loadFiles on IO.
 * Tapping a folder opens it, ".." or back goes up again until rootPath, and the bottom button
 * reloads.
 */
abstract class BaseFileListActivity : BaseActivity<CommonActivityListBinding>() {

    protected var rootPath: String = ""
    protected var currentPath: String = ""

    /**
     * Rows are read back from adapter.files by playFileWithPlayList and onThumbnailEvent, so they
     * always hold the rewritten paths from withPlayUrl.
     */
    val adapter = FileAdapter(this, mutableListOf())

    /** The folders above currentPath, the nearest last. */
    private val parentPaths = ArrayDeque<String>()
    /**
     * The most recent load; refreshFiles checks it to skip or cancel a load that is still running.
     */
    private var loadJob: Job? = null

    /**
     * Starts disabled; refreshFiles enables it only while parentPaths is not empty. At the root,
     * back falls through to the dispatcher's default handling.
     */
    private val upCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            goUp()
        }
    }

    abstract suspend fun loadFiles(): List<File>

    abstract fun onFileClick(file: File, position: Int)

    override val bindingGet: (LayoutInflater) -> CommonActivityListBinding
        get() = CommonActivityListBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.bindFileBrowser()
        binding.fileList.layoutManager = LinearLayoutManager(this)
        binding.fileList.adapter = adapter
        binding.fileList.addItemDecoration(MaterialDividerItemDecoration(this, MaterialDividerItemDecoration.VERTICAL).apply {
            dividerColor = ThemeUtils.getThemeAttrColor(this@BaseFileListActivity, com.google.android.material.R.attr.colorSurfaceContainerHighest)
        })

        // isParentDirectory is tested first, so a row marked as both never opens as a folder.
        adapter.setOnItemClickListener { file, position ->
            when {
                file.isParentDirectory -> goUp()
                file.isDirectory -> openFolder(file.path)
                else -> onFileClick(file, position)
            }
        }

        binding.rightBottomFab.setOnClickListener {
            // Forced, so a tap restarts a slow load rather than waiting for it.
            refreshFiles(true)
        }

        onBackPressedDispatcher.addCallback(this, upCallback)
        // Registration pairs with the unregister in onDestroy; onThumbnailEvent receives events
        // only in between.
        EventBus.getDefault().register(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The subclass has set its paths by now; one that closed itself in onCreate loads nothing.
        if (!isFinishing) refreshFiles(false)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun openFolder(path: String) {
        // Example: from "/a", opening "/a/b" pushes "/a" and sets currentPath to "/a/b", so the
        // ".." row and goUp both lead back to "/a".
        parentPaths.addLast(currentPath)
        currentPath = path
        refreshFiles(true)
    }

    private fun goUp() {
        // With an empty stack this stays at rootPath rather than going above it.
        currentPath = parentPaths.removeLastOrNull() ?: rootPath
        refreshFiles(true)
    }

    /**
     * Loads currentPath again. A load still running is kept unless force is set, which cancels it
     * and starts over.
     */
    fun refreshFiles(force: Boolean) {
        if (!force && loadJob?.isActive == true) return
        // A cancelled job's withContext resumes by throwing, so its stale rows never reach the
        // adapter.
        loadJob?.cancel()
        upCallback.isEnabled = parentPaths.isNotEmpty()
        binding.progressBar.isVisible = true
        binding.emptyStateContainer.isVisible = false
        loadJob = launch {
            val files = withContext(Dispatchers.IO) { loadFiles() }.map { it.withPlayUrl() }
            // A ".." row built from the nearest parent is put first, but only below the root.
            val rows = if (parentPaths.isEmpty()) files
                else listOf(File("..", parentPaths.last(), true, 0, 0, true)) + files
            adapter.updateList(rows)
            binding.progressBar.isVisible = false
            binding.fileList.isVisible = rows.isNotEmpty()
            // This checks files rather than rows, so an empty subfolder shows the empty state with
            // the ".." row still listed above it.
            binding.emptyStateContainer.isVisible = files.isEmpty()
        }
    }

    /**
     * WebDAV rows carry "serverId/davPath"; the player, the thumbnails and WebDAVStreamHandler
     * all use "webdav://serverId/davPath".
     */
    private fun File.withPlayUrl(): File =
        if (this@BaseFileListActivity is WebDAVFileBrowserActivity && !isDirectory)
            copy(path = "webdav://$path")
        else this

    /**
     * Plays file with every playable file of the list, in list order, as the playlist.
     */
    fun playFileWithPlayList(file: File) {
        val playable = adapter.files.filter { !it.isDirectory && !it.isParentDirectory }
        // The index counts only playable rows. With rows "..", a folder, a and b, tapping b gives
        // index 1 in the list [a, b].
        val index = playable.indexOf(file)
        val playList = ArrayList(playable.map { FileInfo(it.name, it.size, it.path) })
        PlayUtils.play(this, playList, index)
    }

    /**
     * A thumbnail saved for one of the rows: that row is drawn again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onThumbnailEvent(event: ThumbnailEvent) {
        adapter.files.forEachIndexed { i, file ->
            if (file.path == event.originUrl) adapter.notifyItemChanged(i)
        }
    }
}

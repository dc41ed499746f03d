/*
 * Lists the folders that contain videos and opens a file browser for the folder the user taps.
 * onCreate sets up the refresh button, the list with its adapter and divider, and then checks the
 * video-read permission. If the permission is granted, either at once or later in
 * onRequestPermissionsResult, refreshFolders runs. refreshFolders loads folders from the shared
 * VideoManager in a lifecycle-bound coroutine, refills _folderList in place and notifies the
 * adapter, which holds that same list. showLoading and updateEmptyState together decide whether
 * the progress bar, the list or the empty-state view is shown.
 */
package `is`.xyz.mpv.localvideo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.ThemeUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.divider.MaterialDividerItemDecoration
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.CommonActivityListBinding
import kotlinx.coroutines.launch

/**
 * 自定义视频文件夹浏览Activity
 * 显示所有包含视频的文件夹
 */
class VideoFolderBrowserActivity : BaseActivity<CommonActivityListBinding>() {

    private val _videoManager = VideoManager.getInstance()
    private lateinit var _folderAdapter: VideoFolderAdapter
    /**
     * The adapter gets this list by reference, and it is only cleared and refilled, never
     * reassigned, so the adapter always sees the current folders.
     */
    private val _folderList = mutableListOf<VideoFolder>()

    companion object {
        // onRequestPermissionsResult compares against this code to pick out its own request from
        // any other.
        private const val PERMISSION_REQUEST_CODE = 100
        private const val TAG = "VideoFolderBrowser"
    }

    /**
     * 检查权限并加载文件夹
     */
    private fun checkPermissionsAndLoadFolders() {
        // From API 33 (TIRAMISU) on, reading videos needs the granular media permission; older
        // versions fall back to the broad storage read permission.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_VIDEO
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        
        val hasPermission = ContextCompat.checkSelfPermission(this, permission) == 
            PackageManager.PERMISSION_GRANTED
        
        if (!hasPermission) {
            // Loading waits here; onRequestPermissionsResult refreshes once the user grants
            // access.
            ActivityCompat.requestPermissions(this, arrayOf(permission), PERMISSION_REQUEST_CODE)
        } else {
            refreshFolders()
        }
    }

    /**
     * 刷新文件夹列表
     */
    private fun refreshFolders() {
        showLoading(true)
        
        // lifecycleScope dispatches on the main thread and cancels the job when the activity is
        // destroyed, so views and the list can be updated directly after loading.
        lifecycleScope.launch {
            try {
                val folders = _videoManager.getVideoFolders(this@VideoFolderBrowserActivity)
                _folderList.clear()
                _folderList.addAll(folders)
                // A full notify fits here because the whole list is replaced rather than edited
                // item by item.
                _folderAdapter.notifyDataSetChanged()
                
                Log.d(TAG, "加载到 ${folders.size} 个视频文件夹")
                
                showLoading(false)
                // This must follow showLoading(false), which always hides the empty view, so the
                // empty view returns only when zero folders were found.
                updateEmptyState()
            } catch (e: Exception) {
                Log.e(TAG, "加载视频文件夹失败", e)
                showLoading(false)
                ToastUtils.showToast(getString(R.string.error_load_folders))
            }
        }
    }

    /**
     * 显示加载状态
     */
    private fun showLoading(show: Boolean) {
        // The progress bar and the list are always shown in turn, never together.
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        binding.fileList.visibility = if (show) View.GONE else View.VISIBLE
        binding.emptyStateContainer.visibility = View.GONE
    }

    /**
     * 更新空状态
     */
    private fun updateEmptyState(permissionDenied: Boolean = false) {
        if (_folderList.isEmpty()) {
            binding.emptyStateContainer.visibility = View.VISIBLE
        } else {
            binding.emptyStateContainer.visibility = View.GONE
        }
    }

    override val bindingGet: (LayoutInflater) -> CommonActivityListBinding = CommonActivityListBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 设置浮窗按钮（FAB）
        binding.rightBottomFab.setIconResource(R.drawable.ic_refresh_white_24dp)
        binding.rightBottomFab.text = ""
        
        // 设置Toolbar标题
        binding.layoutToolBar.titleTextView.text = getString(R.string.local_video_browser)
        binding.subtitleTextView.text = getString(R.string.home)
        
        // 设置FAB点击事件
        binding.rightBottomFab.setOnClickListener {
            refreshFolders()
        }

        // 初始化RecyclerView
        binding.fileList.layoutManager = LinearLayoutManager(this)
        // The adapter is set up before checkPermissionsAndLoadFolders, because refreshFolders
        // calls notifyDataSetChanged on this lateinit field.
        _folderAdapter = VideoFolderAdapter(this, _folderList)
        binding.fileList.adapter = _folderAdapter
        
        // 添加分隔线
        val divider = MaterialDividerItemDecoration(this, MaterialDividerItemDecoration.VERTICAL)
        divider.dividerColor = ThemeUtils.getThemeAttrColor(
            this, 
            com.google.android.material.R.attr.colorSurfaceContainerHighest
        )
        binding.fileList.addItemDecoration(divider)

        // 设置点击事件
        _folderAdapter.setOnItemClickListener { folder ->
            val intent = Intent(this, VideoFileBrowserActivity::class.java).apply {
                // The folder's bucket id and name go to the file browser as extras under these
                // keys.
                putExtra("bucketId", folder.bucketId)
                putExtra("folderName", folder.name)
            }
            startActivity(intent)
        }

        // 检查权限并加载文件夹
        checkPermissionsAndLoadFolders()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The results array can be empty if the request was interrupted; only index 0 is
            // checked because exactly one permission was requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshFolders()
            } else {
                ToastUtils.showToast(getString(R.string.permission_denied))
                // Nothing is loaded here, so the empty view appears only if _folderList is still
                // empty.
                updateEmptyState(permissionDenied = true)
            }
        }
    }
}

/*
 * Browses one share on a stored SMB server, whose id and share name arrive as intent extras, and
 * supplies the base list activity with entries through loadFiles. onCreate checks both extras,
 * sets the titles and an empty root path, then loads the stored config and builds the SMBManager
 * from it. Any missing value shows a connection-failed toast and finishes the activity. File
 * clicks recheck that the config still exists before handing the file to the base class for
 * playlist playback.
 */
package `is`.xyz.mpv.smb

import android.os.Bundle
import `is`.xyz.mpv.BaseFileListActivity
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.utils.SMBManager

/**
 * SMB文件浏览器活动
 * 用于浏览SMB服务器上的媒体文件
 */
class SMBFileBrowserActivity : BaseFileListActivity() {
    
    private lateinit var smbManager: SMBManager
    private lateinit var credentialStore: SMBCredentialStore
    
    private var serverId: String = ""
    private var shareName: String = ""
    
    /**
     * smbManager is lateinit and only assigned in initServer, so this must not run before onCreate
     * has successfully built it.
     */
    override suspend fun loadFiles(): List<File> {
        // 使用SMB管理器列出文件
        return smbManager.listFiles(currentPath, shareName).toMutableList()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 初始化存储
        credentialStore = SMBCredentialStore(this)
        
        // 从Intent获取服务器ID和共享名
        serverId = intent.getStringExtra("server_id") ?: ""
        shareName = intent.getStringExtra("share_name") ?: ""
        
        // 验证参数
        if (serverId.isEmpty() || shareName.isEmpty()) {
            ToastUtils.showToast(R.string.smb_connection_failed)
            finish()
            return
        }
        
        // 设置标题
        binding.layoutToolBar.titleTextView.text = getString(R.string.smb_file_browser)
        binding.subtitleTextView.text = shareName
        
        // 设置根路径
        rootPath = ""
        currentPath = rootPath
        
        // 初始化SMB服务器
        initServer()
    }
    
    /**
     * 初始化SMB服务器
     */
    private fun initServer() {
        // 加载服务器配置
        val serverConfig = credentialStore.loadServer(serverId)
        // finish does not stop the rest of onCreate, so the early return keeps smbManager
        // unassigned in this case.
        if (serverConfig == null) {
            ToastUtils.showToast(R.string.smb_connection_failed)
            finish()
            return
        }
        
        // 创建SMB管理器
        smbManager = SMBManager(
            hostname = serverConfig.hostname,
            port = serverConfig.port,
            username = serverConfig.username,
            password = serverConfig.password,
            domain = serverConfig.domain
        )
    }
    
    /**
     * 处理文件点击事件
     */
    override fun onFileClick(file: File, position: Int) {
        // 确认服务器配置仍然存在
        val serverConfig = credentialStore.loadServer(serverId)
        if (serverConfig == null) {
            ToastUtils.showToast(R.string.smb_connection_failed)
            return
        }
        
        // 使用基类方法播放文件
        playFileWithPlayList(file)
    }
}

/*
 * Turns a webdav URL into a stored server's credentials and a file path, then opens that file from
 * a byte offset through WebDAVManager. The constructor parses the URL once and only logs failures,
 * so the manager stays null and every later getInputStream call throws IOException.
 */
package `is`.xyz.mpv.webdav.streaming

import android.content.Context
import android.net.Uri
import android.util.Log

import `is`.xyz.mpv.base.IHandler
import `is`.xyz.mpv.utils.WebDAVManager
import `is`.xyz.mpv.webdav.WebDAVCredentialStore

import java.io.IOException
import java.io.InputStream


/**
 * WebDAV流处理器
 * 实现IHandler接口，用于处理WebDAV文件读取
 */
class WebDAVStreamHandler(private val webdavUrl: String, private val context: Context) : IHandler {
    companion object {
        private const val TAG = "WebDAVStreamHandler"
    }
    
    /**
     * Stays null when initialize fails, which getInputStream checks before any read.
     */
    private var webDAVManager: WebDAVManager? = null
    private var filePath: String = ""
    
    init {
        try {
            initialize()
        } catch (e: Exception) {
            Log.e(TAG, "初始化WebDAV流处理器失败: ${e.message}", e)
        }
    }
    
    private fun initialize() {
        // 解析WebDAV URL
        val uri = Uri.parse(webdavUrl)
        if (uri.scheme != "webdav") {
            throw IOException("非WebDAV URL: $webdavUrl")
        }
        
        // 获取服务器ID
        val serverId = uri.host ?: throw IOException("URL中没有指定服务器ID")
        
        // 获取服务器配置
        val credentialStore = WebDAVCredentialStore(context)
        val server = credentialStore.getServer(serverId) ?: throw IOException("找不到服务器配置: $serverId")
        
        // 获取文件路径
        filePath = uri.path ?: "/"
        
        // 创建WebDAV管理器
        webDAVManager = WebDAVManager(
            serverId,
            server.url,
            server.username,
            server.password
        )
    }
    
    override fun close() {
        // 无需特殊处理
    }
    
    override fun getInputStream(position: Long): Pair<InputStream, Long> {
        if (webDAVManager == null) {
            throw IOException("WebDAV文件提供者未初始化")
        }
        
        Log.d(TAG, "从WebDAV文件读取数据: 文件=${filePath}, 偏移量=$position")
        
        // 打开文件
        val result = webDAVManager?.openFile(filePath, position)
        if (result != null) {
            // A missing length from openFile is returned as -1.
            return Pair(result.first, result.second ?: -1L)
        }
        
        throw IOException("无法打开WebDAV文件: $filePath")
    }
}

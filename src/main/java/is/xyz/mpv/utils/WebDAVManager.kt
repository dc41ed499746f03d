/*
 * Wraps a WebDAV server at baseUrl to list folders, open files for streaming and check that the
 * server can be reached. Each call builds its own OkHttpSardine client, and it sets credentials
 * only when a username is given. joinUrl turns relative paths and server-returned paths into full
 * URLs for listFiles and openFile. listFiles maps the listed resources to File entries: files get
 * a path prefixed with serverId, and folders keep their bare path.
 */
package `is`.xyz.mpv.utils

import android.util.Log

import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine

import `is`.xyz.mpv.smb.File

import java.io.IOException
import java.io.InputStream

class WebDAVManager(
    private val serverId: String,      // 服务器唯一标识
    private val baseUrl: String,      // WebDAV基础URL
    private val username: String,     // 用户名
    private val password: String      // 密码
) {
    companion object {
        const val TAG = "WebDAVManager"
    }

    // 封装路径拼接逻辑（兼容不同格式）
    private fun joinUrl(base: String, path: String): String {
        Log.d(TAG, "拼接URL: base=$base, path=$path")
        if (path.isEmpty()) return base
        
        // 清理base和path两端的斜杠
        val cleanBase = base.trimEnd('/')
        val cleanPath = path.trimStart('/')
        
        // 处理base的路径部分与path开头的重复（服务器返回的href包含完整路径）
        val baseLastPart = android.net.Uri.parse(cleanBase).path?.trim('/') ?: ""
        
        return if (cleanPath.startsWith("$baseLastPart/") || cleanPath == baseLastPart) {
            // 如果path以base的路径部分开头，只拼接base和剩余的path部分
            Log.d(TAG, "")
            "$cleanBase/${cleanPath.substring(baseLastPart.length).trimStart('/')}"
        } else {
            // 否则正常拼接
            "$cleanBase/$cleanPath"
        }
    }

    /**
     * 获取指定路径的文件列表
     * @param path 要访问的远程路径（相对于baseUrl）
     * @return 文件和文件夹列表
     */
    fun listFiles(path: String = ""): List<File> {
        val targetUrl = joinUrl(baseUrl, path) // 拼接目标URL
        return try{Log.d(TAG, targetUrl)
            val sardine = OkHttpSardine().apply {
                if (username.isNotEmpty()) setCredentials(username, password, true)
            }
            // The first entry of the listing is the listed folder itself, so it is dropped. Any
            // failure returns an empty list instead of throwing.
            sardine.list(targetUrl)
                .drop(1) // 跳过第一项（当前目录本身）
                .map { davResource ->
                    File(
                        davResource.name,
                        if (davResource.isDirectory) davResource.path
                        else serverId + davResource.path,
                        davResource.isDirectory,
                        davResource.contentLength ?: 0,
                        davResource.modified?.time ?: 0,
                        false
                    )
                }}
        catch(e: Exception){
            Log.e(TAG, "${targetUrl}${e.message}", e)
            emptyList()
        }

    }

    @Throws(IOException::class)
    fun openFile(path: String, offset: Long): Pair<InputStream, Long?>? {
        val sardine = OkHttpSardine().apply {
            if (username.isNotEmpty()) setCredentials(username, password, true)
        }

        val targetUrl = joinUrl(baseUrl, path)
        val stream: InputStream? = try {
            Log.d(TAG, "${targetUrl}${offset}")
            // A non-zero offset adds a Range header, so reading resumes there; for example, offset
            // 1000 sends bytes=1000-.
            if (offset == 0L) {
                // 全量读取
                sardine.get(targetUrl)
            } else {
                // 断点续读
                sardine.get(targetUrl, hashMapOf("Range" to "bytes=$offset-"))
            }
        } catch (e: Exception) {
            // 统一处理所有异常
            Log.e(TAG, "${targetUrl}${e.message}", e)
            null
        }
        val contentSize: Long? = try {
            // The size comes from a separate listing of the same URL and is the first entry's
            // contentLength. If that listing fails, the open stream is closed and the exception
            // passes to the caller.
            sardine.list(targetUrl).get(0).contentLength
        } catch (e: Exception) {
            stream?.close()
            throw e
        }
        // A null result means the stream could not be opened, even when the size lookup succeeded.
        return if (stream != null) Pair(stream, contentSize) else null
    }


    /**
     * 测试WebDAV连接是否可用
     * @return 连接成功返回true，失败返回false
     */
    fun testConnection(): Boolean {
        return try {
            val sardine = OkHttpSardine().apply {
                if (username.isNotEmpty()) setCredentials(username, password, true)
            }
            // Success only means that listing baseUrl did not throw; the returned entries are
            // ignored.
            sardine.list(baseUrl)
            true
        } catch (e: Exception) {
            Log.e(TAG, "${baseUrl}${e.message}")
            false
        }
    }
}

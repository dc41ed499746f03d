package `is`.xyz.mpv.smb.streaming

import android.content.Context
import android.util.Log

import `is`.xyz.mpv.utils.CommonUtils

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class StreamingManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "StreamingManager"
        private const val DEFAULT_PORT = 8080

        @Volatile
        private var INSTANCE: StreamingManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists. The
         * instance holds the application context, not the caller's context.
         */
        fun getInstance(context: Context): StreamingManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: StreamingManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    private var server: StreamServer? = null
    private val isRunning = AtomicBoolean(false)
    /**
     * Starts at 8080 and only grows: each bind failure adds one and nothing resets it, so links
     * use the port of the latest attempt.
     */
    private var serverPort = DEFAULT_PORT
    private val hashUrlMapping = ConcurrentHashMap<String, String>()

    fun getHttpUrl(hash: String): String = "http://localhost:$serverPort/$hash"

    fun getOriginUrl(hash: String): String? = hashUrlMapping[hash]

    fun resolveUri(originUrl: String): String? {
        // startServer is called only when the server is not already running. If it fails, no link
        // is built.
        if (!isRunning.get() && !startServer()) {
            Log.e(TAG, "无法启动流媒体服务器")
            return null
        }

        val hash = CommonUtils.urlToHash(originUrl)

        // A hash that is already mapped is reused as is, so resolving the same URL twice returns
        // the same link and leaves the map unchanged.
        return if (hashUrlMapping[hash] != null) {
            getHttpUrl(hash)
        } else if (server == null) {
            Log.e(TAG, "服务器未启动")
            null
        } else {

            hashUrlMapping[hash] = originUrl
            getHttpUrl(hash)
        }
    }

    @Synchronized
    fun startServer(): Boolean {
        if (isRunning.get()) {
            Log.d(TAG, "服务器已在运行中")
            return true
        }

        return try {
            server = StreamServer(serverPort, context)
            server?.start()

            isRunning.set(true)
            Log.d(TAG, "HTTP流媒体服务器已启动在端口: $serverPort")
            true
        } catch (e: IOException) {
            Log.e(TAG, "启动HTTP服务器失败", e)
            stopServer()

            // Only an IOException whose message mentions "bind" leads to a retry on the next port.
            // The recursive call re-enters the same lock, which works because @Synchronized locks
            // are reentrant.
            if (e.message?.contains("bind") == true) {
                Log.d(TAG, "尝试使用新端口: ${++serverPort}")
                return startServer()
            }

            false
        }
    }

    @Synchronized
    fun stopServer() {
        // Does nothing unless the server is marked as running.
        if (!isRunning.get()) return

        server?.stop()
        server = null
        isRunning.set(false)
        Log.d(TAG, "HTTP流媒体服务器已停止")
    }
}

package `is`.xyz.mpv.smb.streaming

import android.content.Context
import android.util.Log

import com.hierynomus.smbj.SMBClient

import `is`.xyz.mpv.base.IHandler
import `is`.xyz.mpv.smb.SMBCredentialStore
import `is`.xyz.mpv.utils.SMBManager

import java.io.IOException
import java.io.InputStream

/**
 * Reads one file named by an SMBManager file URL, smb://[user[:password]@]host[:port]/share/path,
 * where the path is share-relative and may hold backslashes. The domain is not in the URL; it is
 * taken from the saved server with that hostname, if any.
 */
class SMBStreamHandler(private val smbUrl: String, private val context: Context) : IHandler {
    companion object {
        private const val TAG = "SMBStreamHandler"

        // The password is not escaped, so it may hold '@', ':' or '/': the host is found after
        // the last '@' that still leaves host, share and path behind it.
        private val URL_REGEX = Regex("^smb://(?:([^:]*)(?::(.*))?@)?([^/:@]+)(?::(\\d+))?/([^/]+)/(.+)$")
    }

    private var client: SMBClient? = null
    private var file: com.hierynomus.smbj.share.File? = null

    override fun getInputStream(position: Long): Pair<InputStream, Long> {
        val match = URL_REGEX.find(smbUrl) ?: throw IOException("Not an SMB file URL: $smbUrl")
        val (user, password, host, port, share, path) = match.destructured
        val domain = SMBCredentialStore(context).findServerByHostname(host)?.domain ?: ""
        val smbManager = SMBManager(host, port.toIntOrNull() ?: SMBClient.DEFAULT_PORT, user, password, domain)

        Log.d(TAG, "Opening $host/$share/$path at $position")
        val (smbClient, smbFile, size) = smbManager.openFile(path, position, share)
            ?: throw IOException("Cannot open SMB file: $host/$share/$path")
        client = smbClient
        file = smbFile
        return Pair(SMBManager.OffsetInputStream(smbFile, position), size)
    }

    override fun close() {
        try {
            file?.close()
        } catch (e: Exception) {
            Log.w(TAG, "Closing file failed: ${e.message}")
        }
        client?.close()
        file = null
        client = null
    }
}

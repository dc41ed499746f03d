/*
 * Wraps the smbj client to talk to one SMB host with fixed credentials: listing shares over an RPC
 * service, listing a folder in a disk share, checking that login works, and opening a file for
 * reading. Every call except openFile builds its own SMBClient, connects, authenticates and closes
 * it through use, so no connection is shared between calls. openFile instead hands its open client
 * to the caller, who must close it after reading, for example by reading the returned file through
 * OffsetInputStream. Failures are logged and turned into an empty list, null or false rather than
 * thrown.
 */
package `is`.xyz.mpv.utils

import android.util.Log
import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.msfscc.FileAttributes
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMB2ShareAccess
import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.auth.AuthenticationContext
import com.hierynomus.smbj.share.DiskShare
import com.rapid7.client.dcerpc.mssrvs.ServerService
import com.rapid7.client.dcerpc.transport.SMBTransportFactories
import `is`.xyz.mpv.smb.File
import java.io.InputStream
import java.util.EnumSet

class SMBManager(
    val hostname: String,
    val port: Int = SMBClient.DEFAULT_PORT,
    val username: String = "",
    val password: String = "",
    val domain: String = ""
) {
    companion object {
        const val TAG = "SMBManager"
        
        /**
         * Rights requested by openFile: read data, extended attributes, attributes and security
         * descriptor, plus synchronize; no write right is asked for.
         */
        fun getReadAccessMask(): EnumSet<AccessMask> = EnumSet.of(
            AccessMask.FILE_READ_DATA,      // 读取文件数据
            AccessMask.FILE_READ_EA,        // 读取扩展属性
            AccessMask.FILE_READ_ATTRIBUTES, // 读取文件属性
            AccessMask.READ_CONTROL,        // 读取安全描述符
            AccessMask.SYNCHRONIZE          // 同步访问
        )
        
        /**
         * Sharing mode passed to openFile, letting other handles read, write or delete the file
         * while it is open here.
         */
        fun getShareAccess(): EnumSet<SMB2ShareAccess> = EnumSet.of(
            SMB2ShareAccess.FILE_SHARE_READ,    // 允许其他进程读取
            SMB2ShareAccess.FILE_SHARE_WRITE,   // 允许其他进程写入
            SMB2ShareAccess.FILE_SHARE_DELETE   // 允许删除
        )
        
        fun getFileAttributes(): EnumSet<FileAttributes> = EnumSet.of(
            FileAttributes.FILE_ATTRIBUTE_NORMAL   // 普通文件
        )
    }

    /**
     * One share entry built by listShares; type holds the raw share type value as the server
     * reported it.
     */
    data class ShareInfo(
        val name: String,        // 共享名称
        val type: Int,           // 共享类型
        val remark: String       // 注释/备注
    ) {
        companion object {
            const val STYPE_DISKTREE = 0x00000000  // 磁盘共享
            const val STYPE_PRINTQ = 0x00000001    // 打印共享
            const val STYPE_DEVICE = 0x00000002    // 设备共享
            const val STYPE_IPC = 0x00000003       // IPC共享
            const val STYPE_TEMPORARY = 0x40000000 // 临时共享
            const val STYPE_SPECIAL = 0x80000000L  // 特殊共享
        }

        /**
         * Only the low 16 bits are compared, so flag bits above them are ignored: a type of
         * 0x80000000 with low bits 0 still counts as a disk share, while 0x00000001 does not.
         */
        val isDiskShare: Boolean
            get() = (type and 0xffff) == STYPE_DISKTREE
    }

    /**
     * Lists one folder of shareName, where an empty path means the share root. A non-disk share or
     * any exception yields an empty list, the same as an empty folder.
     */
    fun listFiles(path: String = "", shareName: String): List<File> {
        try {
            SMBClient().use { client ->
                val connection = client.connect(hostname, port)
                val authContext = AuthenticationContext(username, password.toCharArray(), domain)
                val share = connection.authenticate(authContext).connectShare(shareName)
                if (share !is DiskShare) {
                    return emptyList()
                }
                
                // 构建用户名部分
                val userInfo = if (username.isNotEmpty()) "$username:$password@" else ""
                
                return share.list(path).filter { it.fileName != "." && it.fileName != ".." }.map {
                    val isDirectory = (it.fileAttributes and FileAttributes.FILE_ATTRIBUTE_DIRECTORY.value) != 0L
                    val relativePath = if (path.isEmpty()) it.fileName else "$path\\${it.fileName}"
                    File(
                        it.fileName,
                        // 文件使用完整的 smb:// 地址，目录保留相对路径
                        if (isDirectory) relativePath else "smb://$userInfo$hostname:$port/$shareName/$relativePath",
                        isDirectory,
                        it.endOfFile,
                        it.lastWriteTime.toEpochMillis(),
                        false
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取文件列表失败: ${e.message}")
            e.printStackTrace()
            return emptyList()
        }
    }

    /**
     * On success the client stays open and is handed to the caller in the Triple together with
     * the file and its size in bytes. Returns null, with the client closed, when the share is not
     * a disk share or when anything throws.
     */
    fun openFile(path: String, offset: Long, shareName: String): Triple<SMBClient, com.hierynomus.smbj.share.File, Long>? {
        // 创建一个长期持有的客户端和共享
        val client = SMBClient()
        try {
            val connection = client.connect(hostname, port)
            val authContext = AuthenticationContext(username, password.toCharArray(), domain)
            val session = connection.authenticate(authContext)
            val share = session.connectShare(shareName)
            // The client is closed on this early return and in the catch, so only the successful
            // path leaves it open.
            if (share !is DiskShare) {
                client.close()
                return null
            }
            
            Log.d(TAG, "尝试打开SMB文件: $path, 偏移量: $offset")
            // FILE_OPEN opens an existing file only, with the read rights and sharing flags
            // defined above.
            val smbFile = share.openFile(
                path,
                getReadAccessMask(),
                getFileAttributes(),
                getShareAccess(),
                SMB2CreateDisposition.FILE_OPEN,
                null
            )
            
            // 获取文件信息
            val fileInfo = share.getFileInformation(path)
            // The size comes from a separate standard-information query on the same path, not from
            // the open handle.
            val fileSize = fileInfo.standardInformation.endOfFile
            
            Log.d(TAG, "成功打开SMB文件: $path")
            return Triple(client, smbFile, fileSize)
        } catch (e: Exception) {
            Log.e(TAG, "打开文件失败: ${e.message}")
            e.printStackTrace()
            client.close()
            return null
        }
    }

    /**
     * 获取共享列表
     */
    fun listShares(): List<ShareInfo> {
        try {
            SMBClient().use { client ->
                val connection = client.connect(hostname, port)
                val authContext = AuthenticationContext(username, password.toCharArray(), domain)
                val session = connection.authenticate(authContext)
                // 使用 DCE/RPC 来获取共享列表
                val transportFactory = SMBTransportFactories.SRVSVC
                val transport = transportFactory.getTransport(session)
                val serverService = ServerService(transport)
                
                val shares = serverService.getShares1()
                return shares.map { share ->
                    ShareInfo(
                        name = share.getNetName(),
                        type = share.getType(),
                        remark = share.getRemark() ?: ""
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取共享列表失败: ${e.message}")
            e.printStackTrace()
            return emptyList()
        }
    }

    /**
     * Returns true only when connecting and authenticating both succeed; no share is opened, so
     * share names and rights are not checked.
     */
    fun testConnection(): Boolean {
        try {
            SMBClient().use { client ->
                val connection = client.connect(hostname, port)
                val authContext = AuthenticationContext(username, password.toCharArray(), domain)
                connection.authenticate(authContext)
            }
            return true
        } catch (e: Exception) {
            Log.e(TAG, "测试连接失败: ${e.message}")
            return false
        }
    }

    /**
     * Sequential InputStream over an open SMB file that starts at the given byte offset and
     * advances it by each read's count, so reading can begin mid-file.
     */
    class OffsetInputStream(private val file: com.hierynomus.smbj.share.File, private var currentOffset: Long) : InputStream() {
        override fun read(): Int {
            val singleByteArray = ByteArray(1)
            val bytesRead = read(singleByteArray, 0, 1)
            // Masks the byte to 0..255 so that a 0xFF byte is not mistaken for the -1 end marker.
            return if (bytesRead != -1) singleByteArray[0].toInt() and 0xFF else -1
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            val bytesRead = file.read(b, currentOffset, off, len)
            // Only positive counts move the offset, so a 0 or -1 result leaves the position
            // unchanged.
            if (bytesRead > 0) {
                currentOffset += bytesRead
            }
            return bytesRead
        }
    }
}

/*
 * Persists SMB server entries in a private SharedPreferences file, storing each field under its
 * own key made of the server id plus a fixed suffix. saveServer stages all fields in one editor
 * batch, loadServer rebuilds a config from those keys and treats the hostname key as the sign that
 * an entry exists, and getAllServers finds ids by scanning for that key. deleteServer removes the
 * six keys of one id, while clearAllServers wipes the whole file. Username and password keys are
 * written only when saveCredentials is set; otherwise they are removed.
 */
package `is`.xyz.mpv.smb

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import android.util.Log
import com.hierynomus.smbj.SMBClient
import kotlinx.parcelize.Parcelize

/**
 * SMB服务器凭证存储
 * 使用SharedPreferences存储SMB服务器的连接信息和凭证
 */
class SMBCredentialStore(private val context: Context) {
    companion object {
        private const val TAG = "SMBCredentialStore"
        private const val PREF_NAME = "smb_credentials"
        
        // 键后缀
        private const val NAME_SUFFIX = "_name"
        /**
         * The hostname key is the existence marker: loadServer and getAllServers only see a server
         * if this key is present.
         */
        private const val HOSTNAME_SUFFIX = "_hostname"
        private const val PORT_SUFFIX = "_port"
        private const val DOMAIN_SUFFIX = "_domain"
        private const val USERNAME_SUFFIX = "_username"
        private const val PASSWORD_SUFFIX = "_password"
    }
    
    // 使用懒加载初始化SharedPreferences
    private val prefs: SharedPreferences by lazy {
        // Created on first access, so constructing the store does no disk work.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }
    
    /**
     * SMB服务器配置
     */
    @Parcelize
    data class SMBServerConfig(
        val id: String = "",
        val name: String = "",
        val hostname: String = "",
        val port: Int = SMBClient.DEFAULT_PORT,
        val username: String = "",
        val password: String = "",
        val domain: String = "",
        val saveCredentials: Boolean = false
    ) : Parcelable {
        companion object {
            /**
             * 生成唯一的服务器ID
             */
            fun generateId(): String {
                // Ids come from the millisecond clock, so two ids generated in the same
                // millisecond are equal and saving both would write to the same keys.
                return "server_${System.currentTimeMillis()}"
            }
        }
    }
    
    /**
     * 保存SMB服务器配置
     * 
     * @param server 服务器配置
     * @return 是否保存成功
     */
    fun saveServer(server: SMBServerConfig): Boolean {
        return try {
            val editor = prefs.edit()
            
            // 保存基本信息
            editor.putString("${server.id}$NAME_SUFFIX", server.name)
            editor.putString("${server.id}$HOSTNAME_SUFFIX", server.hostname)
            editor.putInt("${server.id}$PORT_SUFFIX", server.port)
            editor.putString("${server.id}$DOMAIN_SUFFIX", server.domain)
            
            // 如果选择保存凭证，则保存用户名和密码
            if (server.saveCredentials) {
                editor.putString("${server.id}$USERNAME_SUFFIX", server.username)
                editor.putString("${server.id}$PASSWORD_SUFFIX", server.password)
            } else {
                // 否则移除凭证
                editor.remove("${server.id}$USERNAME_SUFFIX")
                editor.remove("${server.id}$PASSWORD_SUFFIX")
            }
            
            // apply commits to memory and writes to disk asynchronously, so true means the edits
            // were staged, not that the disk write succeeded.
            editor.apply()
            Log.d(TAG, "已保存SMB服务器配置: ${server.name} (${server.hostname})")
            true
        } catch (e: Exception) {
            Log.e(TAG, "保存SMB服务器配置失败", e)
            false
        }
    }
    
    /**
     * 加载SMB服务器配置
     * 
     * @param serverId 服务器ID
     * @return 服务器配置，如果不存在则返回null
     */
    fun loadServer(serverId: String): SMBServerConfig? {
        return try {
            // 检查服务器是否存在
            if (!prefs.contains("${serverId}$HOSTNAME_SUFFIX")) {
                return null
            }
            
            // 读取基本信息
            val name = prefs.getString("${serverId}$NAME_SUFFIX", "") ?: ""
            val hostname = prefs.getString("${serverId}$HOSTNAME_SUFFIX", "") ?: ""
            // A missing port key falls back to the SMB default port rather than 0.
            val port = prefs.getInt("${serverId}$PORT_SUFFIX", SMBClient.DEFAULT_PORT)
            val domain = prefs.getString("${serverId}$DOMAIN_SUFFIX", "") ?: ""
            
            // 读取凭证（如果有）
            val username = prefs.getString("${serverId}$USERNAME_SUFFIX", "") ?: ""
            val password = prefs.getString("${serverId}$PASSWORD_SUFFIX", "") ?: ""
            // The flag is not stored but inferred: a config saved with saveCredentials true and
            // both fields empty reloads with saveCredentials false.
            val saveCredentials = username.isNotEmpty() || password.isNotEmpty()
            
            SMBServerConfig(
                id = serverId,
                name = name,
                hostname = hostname,
                port = port,
                username = username,
                password = password,
                domain = domain,
                saveCredentials = saveCredentials
            )
        } catch (e: Exception) {
            Log.e(TAG, "加载SMB服务器配置失败: $serverId", e)
            null
        }
    }
    
    /**
     * 获取所有保存的SMB服务器配置
     * 
     * @return 服务器配置列表
     */
    fun getAllServers(): List<SMBServerConfig> {
        return try {
            val servers = mutableListOf<SMBServerConfig>()
            
            // 获取所有以hostname后缀结尾的键（每个服务器配置都会有一个hostname键）
            val hostnameKeys = prefs.all.keys.filter { it.endsWith(HOSTNAME_SUFFIX) }
            
            // 从每个hostname键提取服务器ID
            val serverIds = hostnameKeys.map { it.substring(0, it.length - HOSTNAME_SUFFIX.length) }.toSet()
            
            // 加载每个服务器的配置
            for (serverId in serverIds) {
                // Entries that fail to load return null and are skipped rather than aborting the
                // whole list.
                val server = loadServer(serverId)
                if (server != null) {
                    servers.add(server)
                }
            }
            
            servers
        } catch (e: Exception) {
            Log.e(TAG, "获取SMB服务器配置列表失败", e)
            emptyList()
        }
    }
    
    /**
     * 删除SMB服务器配置
     * 
     * @param serverId 服务器ID
     * @return 是否删除成功
     */
    fun deleteServer(serverId: String): Boolean {
        return try {
            val editor = prefs.edit()
            
            // 删除所有与该服务器相关的键
            editor.remove("${serverId}$NAME_SUFFIX")
            editor.remove("${serverId}$HOSTNAME_SUFFIX")
            editor.remove("${serverId}$PORT_SUFFIX")
            editor.remove("${serverId}$DOMAIN_SUFFIX")
            editor.remove("${serverId}$USERNAME_SUFFIX")
            editor.remove("${serverId}$PASSWORD_SUFFIX")
            
            editor.apply()
            Log.d(TAG, "已删除SMB服务器配置: $serverId")
            true
        } catch (e: Exception) {
            Log.e(TAG, "删除SMB服务器配置失败", e)
            false
        }
    }
    
    /**
     * 清除所有SMB服务器配置
     * 
     * @return 是否清除成功
     */
    fun clearAllServers(): Boolean {
        return try {
            val editor = prefs.edit()
            // Clears every key in this preferences file, not only keys with known suffixes.
            editor.clear()
            editor.apply()
            Log.d(TAG, "已清除所有SMB服务器配置")
            true
        } catch (e: Exception) {
            Log.e(TAG, "清除所有SMB服务器配置失败", e)
            false
        }
    }
    
    /**
     * 根据主机名查找服务器
     * 
     * @param hostname 服务器主机名
     * @return 服务器配置，如果不存在则返回null
     */
    fun findServerByHostname(hostname: String): SMBServerConfig? {
        // Reloads every server on each call and returns the first with an exactly equal hostname,
        // or null if none matches.
        return getAllServers().find { it.hostname == hostname }
    }
}

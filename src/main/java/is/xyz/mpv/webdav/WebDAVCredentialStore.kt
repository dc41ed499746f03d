/*
 * Stores WebDAV server entries in a private SharedPreferences file, with one flat key per field
 * made of the server id plus a suffix. saveServer and deleteServer write or remove those four
 * keys. getServer treats the presence of the url key as the sign that an entry exists and rebuilds
 * it, using defaults for any missing fields. getAllServers finds ids by scanning for url keys and
 * then reads each one through getServer, and findServerByUrl searches that list. Failures are
 * logged and turned into false, null or an empty list.
 */
package `is`.xyz.mpv.webdav

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

/**
 * WebDAV服务器凭据存储类，用于保存和管理WebDAV服务器的连接信息
 */
class WebDAVCredentialStore(private val context: Context) {

    /**
     * The private constructor below must read fields in the same order that writeToParcel writes
     * them: id, displayName, url, username, password.
     */
    data class ServerConfig(
        val id: String,
        val displayName: String,
        val url: String,
        val username: String,
        val password: String
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ServerConfig> = Creator()

            /**
             * Ids come from the clock, so two calls within the same millisecond return the same
             * id, and saving under an existing id overwrites that entry.
             */
            fun generateId(): String {
                return "server_${System.currentTimeMillis()}"
            }
        }

        class Creator : Parcelable.Creator<ServerConfig> {
            override fun createFromParcel(parcel: Parcel): ServerConfig {
                return ServerConfig(parcel)
            }

            override fun newArray(size: Int): Array<ServerConfig?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each !! throws if the parcel yields a null string where a field is expected.
         */
        private constructor(parcel: Parcel) : this(
            id = parcel.readString()!!,
            displayName = parcel.readString()!!,
            url = parcel.readString()!!,
            username = parcel.readString()!!,
            password = parcel.readString()!!
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(displayName)
            parcel.writeString(url)
            parcel.writeString(username)
            parcel.writeString(password)
        }
    }

    /**
     * Lazy, so the preferences file is opened on first use rather than at construction.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 保存WebDAV服务器配置
     */
    fun saveServer(config: ServerConfig): Boolean {
        return try {
            // apply() updates the in-memory values at once and writes to disk asynchronously, so
            // true means the edit was staged, not that it was persisted.
            prefs.edit().apply {
                putString("${config.id}$USERNAME_SUFFIX", config.username)
                putString("${config.id}$PASSWORD_SUFFIX", config.password)
                putString("${config.id}$URL_SUFFIX", config.url)
                putString("${config.id}$NAME_SUFFIX", config.displayName)
                apply()
            }
            Log.d(TAG, "已保存WebDAV服务器配置: ${config.displayName} (${config.url})")
            true
        } catch (e: Exception) {
            Log.e(TAG, "保存WebDAV服务器配置失败", e)
            false
        }
    }

    /**
     * 获取指定ID的服务器配置
     */
    fun getServer(serverId: String): ServerConfig? {
        return try {
            // Without a url key the id counts as unknown; the other fields default to empty, and
            // the display name defaults to the url.
            if (!prefs.contains("${serverId}$URL_SUFFIX")) {
                return null
            }

            val url = prefs.getString("${serverId}$URL_SUFFIX", "") ?: ""
            ServerConfig(
                id = serverId,
                username = prefs.getString("${serverId}$USERNAME_SUFFIX", "") ?: "",
                password = prefs.getString("${serverId}$PASSWORD_SUFFIX", "") ?: "",
                url = url,
                displayName = prefs.getString("${serverId}$NAME_SUFFIX", url) ?: url
            )
        } catch (e: Exception) {
            Log.e(TAG, "获取WebDAV服务器配置失败: $serverId", e)
            null
        }
    }

    /**
     * 根据URL查找已保存的服务器配置
     */
    fun findServerByUrl(url: String): ServerConfig? {
        return getAllServers().find { it.url == url || url.startsWith(it.url) }
    }

    /**
     * 获取所有保存的服务器配置
     */
    fun getAllServers(): List<ServerConfig> {
        return try {
            val result = mutableListOf<ServerConfig>()
            // Each id is recovered by stripping the url suffix, so "server_42_url" becomes
            // "server_42". toSet removes duplicates before every id is re-read through getServer.
            val allKeys = prefs.all.keys

            // 提取所有服务器ID
            val serverIds = allKeys
                .filter { it.endsWith(URL_SUFFIX) }
                .map { it.substring(0, it.length - URL_SUFFIX.length) }
                .toSet()

            // 构建每个服务器的配置对象
            for (serverId in serverIds) {
                // getServer returns null when an entry cannot be read, and such entries are
                // skipped instead of failing the whole list.
                val config = getServer(serverId)
                if (config != null) {
                    result.add(config)
                }
            }

            result
        } catch (e: Exception) {
            Log.e(TAG, "获取WebDAV服务器配置列表失败", e)
            emptyList()
        }
    }

    /**
     * 删除指定的服务器配置
     */
    fun deleteServer(serverId: String): Boolean {
        return try {
            // Removing keys that do not exist does nothing, so deleting an unknown id still
            // returns true.
            prefs.edit().apply {
                remove("${serverId}$USERNAME_SUFFIX")
                remove("${serverId}$PASSWORD_SUFFIX")
                remove("${serverId}$URL_SUFFIX")
                remove("${serverId}$NAME_SUFFIX")
                apply()
            }
            Log.d(TAG, "已删除WebDAV服务器配置: $serverId")
            true
        } catch (e: Exception) {
            Log.e(TAG, "删除WebDAV服务器配置失败", e)
            false
        }
    }

    /**
     * 清除所有WebDAV服务器配置
     */
    fun clearAllServers(): Boolean {
        return try {
            prefs.edit().apply {
                // clear() empties the entire webdav_credentials file, not only the keys that carry
                // the suffixes below.
                clear()
                apply()
            }
            Log.d(TAG, "已清除所有WebDAV服务器配置")
            true
        } catch (e: Exception) {
            Log.e(TAG, "清除所有WebDAV服务器配置失败", e)
            false
        }
    }

    companion object {
        private const val TAG = "WebDAVCredentialStore"
        private const val PREF_NAME = "webdav_credentials"
        private const val USERNAME_SUFFIX = "_username"
        private const val PASSWORD_SUFFIX = "_password"
        /**
         * This suffix is what getServer and getAllServers use to recognise that an entry exists.
         */
        private const val URL_SUFFIX = "_url"
        private const val NAME_SUFFIX = "_name"
    }
}

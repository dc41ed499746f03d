package `is`.xyz.mpv.saf

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log

/**
 * The folder grants are the system's persisted URI permissions; nothing else is stored.
 */
class SAFManager private constructor() {

    companion object {
        private const val TAG = "SAFManager"

        @Volatile
        private var instance: SAFManager? = null

        fun getInstance(): SAFManager {
            return instance ?: synchronized(this) {
                instance ?: SAFManager().also { instance = it }
            }
        }
    }

    /**
     * Called after takePersistableUriPermission; returns the grant as stored, or null when the
     * system holds no grant for uri.
     */
    fun addPermission(context: Context, uri: Uri): SAFPermission? {
        return getAllPermissions(context).find { it.uri == uri }
    }

    fun getAllPermissions(context: Context): List<SAFPermission> {
        return context.contentResolver.persistedUriPermissions.mapIndexed { index, permission ->
            SAFPermission(index, permission.uri, getDisplayName(context, permission.uri), permission.persistedTime)
        }
    }

    /**
     * Gives the grant for uri back to the system. False when there was none or releasing failed.
     */
    fun removePermission(context: Context, uri: Uri): Boolean {
        val permission = context.contentResolver.persistedUriPermissions.find { it.uri == uri } ?: return false
        val flags = (if (permission.isReadPermission) Intent.FLAG_GRANT_READ_URI_PERMISSION else 0) or
                (if (permission.isWritePermission) Intent.FLAG_GRANT_WRITE_URI_PERMISSION else 0)
        return try {
            context.contentResolver.releasePersistableUriPermission(uri, flags)
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to release permission for $uri", e)
            false
        }
    }

    /**
     * The folder's display name from its provider; without one, the last part of the tree's
     * document id ("primary:Movies" gives "Movies").
     */
    private fun getDisplayName(context: Context, treeUri: Uri): String {
        val fallback = try {
            DocumentsContract.getTreeDocumentId(treeUri).substringAfterLast(':').substringAfterLast('/')
        } catch (e: Exception) {
            treeUri.lastPathSegment ?: treeUri.toString()
        }
        return try {
            val documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri))
            context.contentResolver.query(
                documentUri, arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME), null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }?.takeIf { it.isNotEmpty() } ?: fallback
        } catch (e: Exception) {
            fallback
        }
    }
}

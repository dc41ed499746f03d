/*
 * Immutable record of one storage grant: id, Uri, display name, grant time.
 */
package `is`.xyz.mpv.saf

import android.net.Uri

data class SAFPermission(
    val id: Int,
    val uri: Uri,
    val displayName: String,
    val grantDate: Long
)

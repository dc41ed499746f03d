/*
 * Replacement for sardine-android's DavResource (sardine-android is not served here): one entry
 * of a WebDAV PROPFIND answer, made by OkHttpSardine.list. Only the members the app reads.
 */
package com.thegrizzlylabs.sardineandroid

import android.net.Uri
import java.util.Date

class DavResource internal constructor(
    href: String,
    val isDirectory: Boolean,
    // null when the server sends no getcontentlength (folders, as a rule)
    val contentLength: Long?,
    val modified: Date?
) {
    // The URL-decoded path of the href; a folder's path keeps its trailing slash
    val path: String = Uri.parse(href).path ?: href

    // The last segment of the path
    val name: String = path.trimEnd('/').substringAfterLast('/')
}

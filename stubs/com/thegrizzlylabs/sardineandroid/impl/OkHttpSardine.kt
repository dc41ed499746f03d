/*
 * Replacement for sardine-android's OkHttpSardine (sardine-android is not served here): the WebDAV
 * client calls the app makes, done over OkHttp. list sends PROPFIND with Depth 1 and parses the
 * multistatus answer with the platform's XML pull parser; get reads a file, with extra headers
 * such as Range when given. Only the members the app calls.
 */
package com.thegrizzlylabs.sardineandroid.impl

import android.util.Xml
import com.thegrizzlylabs.sardineandroid.DavResource
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class OkHttpSardine {
    private var client: OkHttpClient = baseClient
    private var authorization: String? = null

    /** Preemptive: the Basic header goes on every request; otherwise only when the server asks. */
    fun setCredentials(username: String, password: String, isPreemptive: Boolean) {
        val credential = Credentials.basic(username, password)
        if (isPreemptive) {
            authorization = credential
            client = baseClient
        } else {
            authorization = null
            client = baseClient.newBuilder().authenticator { _, response ->
                if (response.request.header("Authorization") != null) null
                else response.request.newBuilder().header("Authorization", credential).build()
            }.build()
        }
    }

    @Throws(IOException::class)
    fun list(url: String): List<DavResource> {
        val body = PROPFIND_BODY.toRequestBody("text/xml; charset=utf-8".toMediaType())
        val request = request(url).method("PROPFIND", body).header("Depth", "1").build()
        execute(request).use { response -> return parse(response.body!!.byteStream()) }
    }

    @Throws(IOException::class)
    fun get(url: String): InputStream = get(url, emptyMap())

    @Throws(IOException::class)
    fun get(url: String, headers: Map<String, String>): InputStream {
        val builder = request(url).get()
        headers.forEach { (k, v) -> builder.header(k, v) }
        return execute(builder.build()).body!!.byteStream()
    }

    private fun request(url: String): Request.Builder {
        val builder = Request.Builder().url(url)
        authorization?.let { builder.header("Authorization", it) }
        return builder
    }

    private fun execute(request: Request): Response {
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected response (${response.code} ${response.message})")
        }
        return response
    }

    // Reads each <response> of a multistatus; only properties under a 200 propstat count
    private fun parse(input: InputStream): List<DavResource> {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(input, null)
        val result = ArrayList<DavResource>()
        val text = StringBuilder()
        var href: String? = null
        var dir = false
        var length: Long? = null
        var modified: Date? = null
        var inPropstat = false
        var ok = true
        var pDir = false
        var pLength: Long? = null
        var pModified: Date? = null
        while (true) {
            when (parser.next()) {
                XmlPullParser.END_DOCUMENT -> break
                XmlPullParser.TEXT -> text.append(parser.text)
                XmlPullParser.START_TAG -> {
                    text.setLength(0)
                    if (parser.namespace != DAV) continue
                    when (parser.name) {
                        "response" -> { href = null; dir = false; length = null; modified = null }
                        "propstat" -> { inPropstat = true; ok = true; pDir = false; pLength = null; pModified = null }
                        "collection" -> pDir = true
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.namespace != DAV) continue
                    val value = text.toString().trim()
                    when (parser.name) {
                        "href" -> href = value
                        "getcontentlength" -> pLength = value.toLongOrNull()
                        "getlastmodified" -> pModified = parseDate(value)
                        "status" -> if (inPropstat) ok = value.split(' ').getOrNull(1) == "200"
                        "propstat" -> {
                            inPropstat = false
                            if (ok) { dir = dir || pDir; length = pLength ?: length; modified = pModified ?: modified }
                        }
                        "response" -> href?.let { result.add(DavResource(it, dir, length, modified)) }
                    }
                }
            }
        }
        return result
    }

    /**
     * Only the RFC 1123 form is read here, and any other form gives null; sardine's own date
     * parsing also tries several other formats, such as ISO 8601.
     */
    private fun parseDate(value: String): Date? {
        val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return try { format.parse(value) } catch (e: Exception) { null }
    }

    companion object {
        private const val DAV = "DAV:"
        private const val PROPFIND_BODY =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>"
        private val baseClient = OkHttpClient()
    }
}

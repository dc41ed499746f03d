package `is`.xyz.mpv.smb.streaming

import android.content.Context
import android.net.Uri
import android.util.Log

import fi.iki.elonen.NanoHTTPD

import `is`.xyz.mpv.base.IHandler
import `is`.xyz.mpv.webdav.streaming.WebDAVStreamHandler

import java.io.ByteArrayInputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.net.BindException

/**
 * Serves GET and HEAD on http://127.0.0.1:<port>/<hash> for the smb: and webdav: URLs that
 * StreamingManager has mapped. It listens on loopback only, because the hash is the only guard.
 * "Range: bytes=a-[b]" is answered with 206 and Content-Range.
 */
class StreamServer(private val port: Int, private val context: Context) : NanoHTTPD("127.0.0.1", port) {
    companion object {
        private const val TAG = "StreamServer"
        private const val MIME = "application/octet-stream"
        private val RANGE_REGEX = Regex("^bytes=(\\d+)-(\\d*)$")
    }

    /**
     * A busy port fails with an IOException whose message contains "bind", so StreamingManager
     * tries the next port. The failed socket is closed first.
     */
    @Throws(IOException::class)
    override fun start() {
        try {
            super.start()
        } catch (e: IOException) {
            stop()
            if (e is BindException) throw IOException("bind failed on port $port: ${e.message}", e)
            throw e
        }
    }

    override fun serve(session: IHTTPSession): Response {
        if (session.method != Method.GET && session.method != Method.HEAD)
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "")

        val hash = session.uri.trimStart('/')
        val originUrl = StreamingManager.getInstance(context).getOriginUrl(hash)
            ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")

        val handler: IHandler = when (Uri.parse(originUrl).scheme) {
            "webdav" -> WebDAVStreamHandler(originUrl, context)
            "smb" -> SMBStreamHandler(originUrl, context)
            else -> return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
        }

        val range = session.headers["range"]?.let { RANGE_REGEX.find(it.trim()) }
        val start = range?.groupValues?.get(1)?.toLongOrNull() ?: 0L
        val end = range?.groupValues?.get(2)?.toLongOrNull()

        val (stream, total) = try {
            handler.getInputStream(start)
        } catch (e: Exception) {
            Log.e(TAG, "Cannot open $hash: ${e.message}", e)
            handler.close()
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "")
        }

        if (range != null && total >= 0 && (start >= total || (end != null && end < start))) {
            stream.close()
            handler.close()
            return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "").apply {
                addHeader("Content-Range", "bytes */$total")
            }
        }

        // The stream closes the handler once NanoHTTPD has sent the body, or right away for HEAD.
        val body = object : FilterInputStream(stream) {
            override fun close() {
                try {
                    super.close()
                } finally {
                    handler.close()
                }
            }
        }
        val isHead = session.method == Method.HEAD
        val response = when {
            range != null && total >= 0 -> {
                val last = minOf(end ?: (total - 1), total - 1)
                val length = last - start + 1
                newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, MIME, body.forMethod(isHead), length).apply {
                    addHeader("Content-Range", "bytes $start-$last/$total")
                }
            }
            total >= 0 -> newFixedLengthResponse(Response.Status.OK, MIME, body.forMethod(isHead), total)
            // Size unknown: the body still starts at the requested offset.
            else -> newChunkedResponse(
                if (range != null) Response.Status.PARTIAL_CONTENT else Response.Status.OK, MIME, body.forMethod(isHead)
            )
        }
        response.addHeader("Accept-Ranges", "bytes")
        return response
    }

    /**
     * NanoHTTPD would send a fixed-length body for HEAD too, so HEAD gets an empty stream while
     * Content-Length still tells the length.
     */
    private fun InputStream.forMethod(isHead: Boolean): InputStream {
        if (!isHead) return this
        close()
        return ByteArrayInputStream(ByteArray(0))
    }
}

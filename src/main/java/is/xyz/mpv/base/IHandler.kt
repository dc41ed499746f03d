/*
 * Closeable source returning an input stream from a position, paired with a Long.
 */
package `is`.xyz.mpv.base

import java.io.Closeable
import java.io.InputStream

interface IHandler : Closeable {
    fun getInputStream(position: Long): Pair<InputStream, Long>
}

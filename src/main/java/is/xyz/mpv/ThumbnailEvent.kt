/*
 * Holds one originUrl, compared by value as a data class.
 */
package `is`.xyz.mpv

data class ThumbnailEvent(val originUrl: String)

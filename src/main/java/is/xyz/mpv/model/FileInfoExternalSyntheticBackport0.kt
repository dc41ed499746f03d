/*
 * Declares an empty internal singleton object with no members.
 */
package `is`.xyz.mpv.model

internal object FileInfoExternalSyntheticBackport0

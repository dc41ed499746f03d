/*
 * Holds a named preset with a resource id and a mutable list of integer values.
 */
package `is`.xyz.mpv.model

data class Equalizer(val name: String, val resId: Int, val values: MutableList<Int>)

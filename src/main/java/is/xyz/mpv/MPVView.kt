/*
 * Declares the chapter, playlist-entry and track records that the player view hands out, and a
 * property delegate that maps one mpv track property to an Int through MPVLib.
 */
package `is`.xyz.mpv

import android.content.Context
import android.util.AttributeSet
import kotlin.reflect.KProperty

class MPVView(context: Context, attrs: AttributeSet) : BaseMPVView(context, attrs) {

    data class Chapter(val index: Int, val title: String?, val time: Double)

    
    data class PlaylistItem(val index: Int, val filename: String, val title: String?)

    data class Track(val mpvId: Int, val name: String)

    // Reads and writes a track id property; -1 stands for "no"
    class TrackDelegate(private val name: String) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): Int {
            // Both a missing value and non-numeric text, such as the "no" that setValue writes,
            // read back as -1.
            return MPVLib.getPropertyString(name)?.toIntOrNull() ?: -1
        }
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
            if (value == -1) {
                MPVLib.setPropertyString(name, "no")
            } else {
                MPVLib.setPropertyInt(name, value)
            }
        }
    }

    companion object {
        private const val TAG = "mpv"
    }
}

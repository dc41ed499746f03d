/*
 * Starts MPVActivity with a whole play list and the index to begin at, both passed as intent
 * extras under the keys declared here.
 */
package `is`.xyz.mpv.utils

import android.content.Context
import android.content.Intent

import `is`.xyz.mpv.LogUtils
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.model.FileInfo

import java.io.Serializable
import java.util.ArrayList

object PlayUtils {
    const val EXTRA_PLAY_LIST = "extra_play_list"
    const val EXTRA_CURRENT_PLAY_INDEX = "extra_current_play_index"
    fun play(context: Context, playList: ArrayList<FileInfo>, currentPlayIndex: Int) {
        // An empty list or an out-of-range index starts nothing and gives no error. For example, a
        // list of size 3 with index 3 fails because 3 is not in 0..2.
        if (playList.isNotEmpty() && currentPlayIndex in playList.indices) {
            val playPath = playList[currentPlayIndex].originUrl
            LogUtils.log("播放FilePath: $playPath")
            val intent = Intent().apply {
                setClass(context, MPVActivity::class.java)
                // FileInfo is Parcelable, so the list travels as a parcelable list.
                putParcelableArrayListExtra(EXTRA_PLAY_LIST, playList)
                putExtra(EXTRA_CURRENT_PLAY_INDEX, currentPlayIndex)
            }
            context.startActivity(intent)
        }
    }

}

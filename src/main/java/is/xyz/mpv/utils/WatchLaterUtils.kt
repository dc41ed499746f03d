/*
 * Stores per-video playback progress in a private SharedPreferences file and reads it back as
 * resume points and a history list. Each record is a group of keys sharing one base key: the bare
 * key holds the position, and the suffixes _path, _name, _size, _duration and _time hold the
 * source, file name, size, duration and save time. savePosition writes all six keys and trims the
 * oldest records, loadPosition returns a clamped resume point, getHistory rebuilds complete
 * records newest first, and removePosition or clearAll delete records.
 */
package `is`.xyz.mpv.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import `is`.xyz.mpv.model.FileInfo

import kotlin.math.max
import kotlin.math.min

object WatchLaterUtils {
    private const val PREFS_NAME = "watch_later"
    private const val MAX_ITEMS = 100
    private const val TAG = "WatchLaterUtils"

    /**
     * Finds each record through its _time key, sorts the records by save time from oldest to
     * newest, and removes whole records beyond MAX_ITEMS. For example, 103 stored records give
     * take(3), which drops the three oldest. Only records already stored are counted, because
     * savePosition calls this before it puts the new keys.
     */
    private fun SharedPreferences.Editor.cleanOldRecords(prefs: SharedPreferences) {
        val timeKeys = prefs.all.keys.filter { it.endsWith("_time") }
            .map { it.removeSuffix("_time") to prefs.getLong(it, 0) }
            .sortedBy { it.second }

        if (timeKeys.size > MAX_ITEMS) {
            timeKeys.take(timeKeys.size - MAX_ITEMS).forEach { (baseKey, _) ->
                remove(baseKey)
                remove("${baseKey}_path")
                remove("${baseKey}_name")
                remove("${baseKey}_size")
                remove("${baseKey}_duration")
                remove("${baseKey}_time")
            }
        }
    }

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }


    fun clearAll(context: Context) {
        try {
            getPreferences(context).edit().apply {
                clear()
                apply()
            }
            Log.d(TAG, "Cleared all watch later history")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear watch later history", e)
        }
    }

    fun getHistory(context: Context): List<HistoryEntry> {
        val prefs = getPreferences(context)
        // A record is skipped when any of its fields is missing, because each fallback value
        // (null, -1 or 0) makes mapNotNull drop it. The result is sorted with the newest save
        // first.
        return prefs.all.keys
            .filter { it.endsWith("_time") }
            .mapNotNull { timeKey ->
                val baseKey = timeKey.removeSuffix("_time")
                val filePath = prefs.getString("${baseKey}_path", null) ?: return@mapNotNull null
                val fileName = prefs.getString("${baseKey}_name", null) ?: return@mapNotNull null
                val fileSize = prefs.getLong("${baseKey}_size", -1)
                val position = prefs.getFloat(baseKey, -1f)
                val duration = prefs.getFloat("${baseKey}_duration", -1f)
                val timestamp = prefs.getLong(timeKey, 0)
                    .takeIf { it != 0L } ?: return@mapNotNull null

                HistoryEntry(
                    filePath = filePath,
                    position = position.takeIf { it != -1f } ?: return@mapNotNull null,
                    duration = duration.takeIf { it != -1f } ?: return@mapNotNull null,
                    timestamp = timestamp,
                    fileName = fileName,
                    fileSize = fileSize.takeIf { it != -1L } ?: return@mapNotNull null
                )
            }
            .sortedByDescending { it.timestamp }
    }

    fun loadPosition(context: Context, key: String): Double {
        return try {
            val position = getPreferences(context).getFloat(key, -1f)
            val duration = getPreferences(context).getFloat(key + "_duration", -1f)
            // Keeps the resume point at least 5 seconds before the end and never below zero. For
            // example, position 120 with duration 122 gives min(120, 117) = 117, and position 3
            // with duration 4 gives min(3, -1), which max raises to 0.
            if (position > 0 && duration > 0) {
                Log.d(TAG, "${position}:${duration}")
                val adjustedPosition = min(position.toDouble(), (duration - 5).toDouble())
                return max(0.0, adjustedPosition)
            }
            Log.d(TAG, "Loaded position for $key: $position")
            // Reached when the position or the duration is missing or not positive, so a missing
            // key returns -1.0 unchanged.
            position.toDouble()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load position", e)
            -1.0
        }
    }

    fun savePosition(context: Context, key: String, fileInfo: FileInfo, position: Double, duration: Double) {
        // Nothing is stored when the position or duration is zero or negative, so a video saved at
        // its very start never enters the history.
        if (duration <= 0 || position <= 0) return
        try {
            val prefs = getPreferences(context)
            prefs.edit().apply {
                cleanOldRecords(prefs)
                putString(key + "_path", fileInfo.originUrl)
                putString(key + "_name", fileInfo.fileName)
                putLong(key + "_size", fileInfo.fileSize)
                putFloat(key, position.toFloat())
                putFloat(key + "_duration", duration.toFloat())
                // The save time decides both the history order and which records cleanOldRecords
                // removes first.
                putLong(key + "_time", System.currentTimeMillis())
                apply()
            }
            Log.d(TAG, "Saved position for $key: $position/$duration")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save position", e)
        }
    }

    fun removePosition(context: Context, key: String) {
        try {
            getPreferences(context).edit().apply {
                // Removes the same six keys that savePosition writes for this base key.
                remove(key)
                remove(key + "_path")
                remove(key + "_name")
                remove(key + "_size")
                remove(key + "_duration")
                remove(key + "_time")
                apply()
            }
            Log.d(TAG, "Removed position for $key")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to remove position", e)
        }
    }

    data class HistoryEntry(
        val filePath: String,
        val position: Float,
        val duration: Float,
        val timestamp: Long,
        val fileName: String,
        val fileSize: Long
    )
}

/*
 * Reads the device's MediaStore video table to list the folders that hold videos and then the
 * videos inside one chosen folder. Both queries filter on the same fixed MIME type list and run on
 * the IO dispatcher. On any exception they log it and return whatever was collected so far, which
 * may be an empty list. The bucketId carried by each VideoFolder from getVideoFolders is the key
 * that getVideosInFolder takes to select that folder's rows. One shared instance is handed out
 * through getInstance.
 */
package `is`.xyz.mpv.localvideo

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import android.util.Log

import `is`.xyz.mpv.smb.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The private constructor leaves getInstance as the only way to obtain an instance.
 */
class VideoManager private constructor() {
    
    companion object {
        private const val TAG = "VideoManager"
        
        // 支持的视频格式
        private val VIDEO_MIME_TYPES = arrayOf(
            "video/mp4", "video/mpeg", "video/x-matroska", "video/webm",
            "video/x-msvideo", "video/x-ms-wmv", "video/quicktime",
            "video/3gpp"
        )
        
        /**
         * Volatile so that a thread reading instance outside the lock sees a fully constructed
         * object.
         */
        @Volatile
        private var instance: VideoManager? = null
        
        /**
         * Double-checked locking: the unlocked read is the fast path, and the second check inside
         * synchronized stops two threads that both saw null from each creating an instance.
         */
        fun getInstance(): VideoManager {
            return instance ?: synchronized(this) {
                instance ?: VideoManager().also { instance = it }
            }
        }
    }
    
    /**
     * 获取所有包含视频的文件夹
     */
    suspend fun getVideoFolders(context: Context): List<VideoFolder> = withContext(Dispatchers.IO) {
        val foldersList = mutableListOf<VideoFolder>()
        // Keyed by bucket id so each folder appears once; later rows for the same bucket only
        // raise its count.
        val folderMap = mutableMapOf<String, VideoFolder>()
        
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        )
        
        // 构建查询条件
        val selection = StringBuilder()
        // Inlines the MIME constants as quoted literals, with a comma after every entry except the
        // last; for example, two types would give "mime_type IN ('video/mp4', 'video/mpeg')".
        selection.append(MediaStore.Video.Media.MIME_TYPE + " IN (")
        for ((index, mimeType) in VIDEO_MIME_TYPES.withIndex()) {
            selection.append("'$mimeType'")
            if (index < VIDEO_MIME_TYPES.size - 1) {
                selection.append(", ")
            }
        }
        selection.append(")")
        
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection.toString(),
                null,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC"
            )
            
            cursor?.use {
                val idColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val bucketIdColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)
                val bucketNameColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
                
                while (it.moveToNext()) {
                    val id = it.getLong(idColumn)
                    val bucketId = it.getString(bucketIdColumn)
                    // A row with no bucket display name is still counted, under a placeholder
                    // name.
                    val bucketName = it.getString(bucketNameColumn) ?: "未知文件夹"
                    
                    // 获取缩略图URI
                    val thumbnailUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    
                    // 统计文件夹中的视频数量
                    if (folderMap.containsKey(bucketId)) {
                        // The data class copy replaces the entry with count plus one, so the id
                        // and thumbnail stay those of the first row seen for the bucket; three
                        // rows in one bucket end with count 3.
                        val folder = folderMap[bucketId]!!
                        folderMap[bucketId] = folder.copy(count = folder.count + 1)
                    } else {
                        // The first row of a bucket creates the folder with count 1, using that
                        // row's media id as the folder id and its content URI as the thumbnail.
                        folderMap[bucketId] = VideoFolder(
                            id.toString(),
                            bucketName,
                            bucketId,
                            1,
                            thumbnailUri
                        )
                    }
                }
            }
            
            // The map's values come out in the order the buckets were first inserted, which
            // follows the cursor's name-ascending order.
            foldersList.addAll(folderMap.values)
            
            // 按文件夹名称排序
            if (foldersList.size > 1) {
                // Re-sorts in memory with Kotlin string comparison, which is case-sensitive,
                // whatever collation the database used for its ORDER BY.
                foldersList.sortBy { it.name }
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "获取视频文件夹失败", e)
        } finally {
            cursor?.close()
        }
        
        // On failure, this holds only what was added before the exception, and is empty if the
        // query itself threw.
        foldersList
    }
    
    /**
     * 获取文件夹中的所有视频
     */
    suspend fun getVideosInFolder(
        context: Context,
        bucketId: String
    ): List<File> = withContext(Dispatchers.IO) {
        val videos = mutableListOf<File>()
        
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED
        )
        
        // 构建查询条件
        val selection = StringBuilder()
        // The bucket id is bound through the ? placeholder from selectionArgs, while the MIME list
        // is inlined exactly as in getVideoFolders.
        selection.append("${MediaStore.Video.Media.BUCKET_ID} = ? AND ")
        selection.append(MediaStore.Video.Media.MIME_TYPE + " IN (")
        for ((index, mimeType) in VIDEO_MIME_TYPES.withIndex()) {
            selection.append("'$mimeType'")
            if (index < VIDEO_MIME_TYPES.size - 1) {
                selection.append(", ")
            }
        }
        selection.append(")")
        
        val selectionArgs = arrayOf(bucketId)
        
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection.toString(),
                selectionArgs,
                MediaStore.Video.Media.DATE_ADDED + " DESC"
            )
            
            cursor?.use {
                val nameColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
                val dataColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                val sizeColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                val dateColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
                
                // Rows arrive newest first because of the DATE_ADDED DESC order and are appended
                // in that order, so the returned list keeps it.
                while (it.moveToNext()) {
                    val name = it.getString(nameColumn)
                    val path = it.getString(dataColumn)
                    val size = it.getLong(sizeColumn)
                    // MediaStore stores DATE_ADDED in seconds since the epoch, hence the
                    // multiplication by 1000 below.
                    val date = it.getLong(dateColumn)
                    
                    // 创建 File 对象
                    val videoFile = File(
                        name,
                        path,
                        false,
                        size,
                        date * 1000, // 转换为毫秒
                        false,
                        path // 存储本地路径
                    )
                    
                    videos.add(videoFile)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取文件夹中的视频失败", e)
        } finally {
            cursor?.close()
        }
        
        videos
    }
}

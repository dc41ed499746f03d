/*
 * Shows one row of a file list. bind fills in the icon, name, size and date chips and a thumbnail
 * from a File. It also wires click and long-click to the callbacks, passing the row's position at
 * the time of the click. The row has three cases: the parent-directory entry, a folder and a plain
 * file. For a plain file, a cached PNG under filesDir/thumbnails is used first. If there is none,
 * Glide loads the file's path when the item has an image preview; otherwise the generic icon is
 * shown.
 */
package `is`.xyz.mpv.ui

import android.view.View

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey

import `is`.xyz.mpv.HorizontalButtonGroupView
import `is`.xyz.mpv.R
import `is`.xyz.mpv.databinding.ItemFileBinding
import `is`.xyz.mpv.smb.File
import `is`.xyz.mpv.utils.CommonUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileViewHolder(
    private val view: View,
    private val onClickListener: (Int, File) -> Unit,
    private val onLongClickListener: (Int, File) -> Unit,
    private val notifyItemChanged: (Int) -> Unit
) : RecyclerView.ViewHolder(view) {
    
    /**
     * SimpleDateFormat is not thread-safe. Each holder has its own and uses it only in bind.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())


    /**
     * Uses binary units with two decimals in the default locale. For example, 1536 gives "1.50
     * KB", and 1048575 gives "1024.00 KB" because 1023.999 rounds up.
     */
    private fun formatFileSize(size: Long): String {
        return when {
            size < 1024 -> "$size B"
            size < 1024 * 1024 -> "%.2f KB".format(size / 1024.0)
            size < 1024 * 1024 * 1024 -> "%.2f MB".format(size / (1024.0 * 1024))
            else -> "%.2f GB".format(size / (1024.0 * 1024 * 1024))
        }
    }
    

    fun bind(file: File) {

        // Binds the row's views again on every call instead of caching the binding.
        val itemBinding = ItemFileBinding.bind(view)
        

        if (file.isDirectory) {
            itemBinding.fileIcon.setImageResource(R.drawable.ic_folder_black_24dp)
        } else {
            itemBinding.fileIcon.setImageResource(R.drawable.ic_file_black_24dp)
        }
        

        itemBinding.fileName.text = if (file.isParentDirectory) ".." else file.name
        

        val sizeText: String
        val modifiedDate: String
        
        // The parent entry is checked first, then plain files, and everything else counts as a
        // folder. Only plain files get a date, so folders and the parent entry show a single chip.
        if (file.isParentDirectory) {
            sizeText = itemBinding.root.context.getString(R.string.smb_parent_directory)
            modifiedDate = ""
            itemBinding.arrow.isVisible = true
        } else if (!file.isDirectory) {
            sizeText = formatFileSize(file.size)
            modifiedDate = dateFormat.format(Date(file.lastModified))
            itemBinding.arrow.isGone = true
        } else {
            sizeText = itemBinding.root.context.getString(R.string.webdav_folder)
            modifiedDate = ""
            itemBinding.arrow.isVisible = true
        }
        
        itemBinding.fileDetails.setButtons(buildList {
            add(HorizontalButtonGroupView.ButtonConfig(
                text = sizeText
            ))
            if (modifiedDate.isNotBlank()) {
                add(HorizontalButtonGroupView.ButtonConfig(
                    text = modifiedDate
                ))
            }
        })
        

        view.setOnClickListener {
            // layoutPosition is read when the click happens, not when bind runs, so a row that has
            // moved reports where it is now.
            onClickListener.invoke(layoutPosition, file)
        }
        view.setOnLongClickListener {
            onLongClickListener.invoke(layoutPosition, file)
            true
        }
        

        // Rows are recycled, so every branch sets the visibility of both the icon and the preview.
        // This keeps state from a previous item from carrying over.
        if (file.isDirectory) {

            itemBinding.fileIcon.isVisible = true
            itemBinding.ivPreview.isGone = true
        } else {

            itemBinding.fileIcon.isGone = true
            itemBinding.ivPreview.isVisible = true
            

            // Cached thumbnails are named after the MD5 of the file path
            val thumbnailDir = java.io.File(view.context.filesDir, "thumbnails")
            val thumbnailFilename = CommonUtils.urlToHash(file.path) + ".png"
            val thumbnailFile = java.io.File(thumbnailDir, thumbnailFilename)
            

            val requestBuilder = Glide.with(view.context)
                .asBitmap()
                .centerCrop()
                .override(300, 300)
            
            // A thumbnail file that exists but is empty is treated as missing.
            if (thumbnailFile.exists() && thumbnailFile.length() > 0) {

                // Putting lastModified in the signature makes Glide skip its cached copy when a
                // thumbnail is rewritten at the same path.
                requestBuilder.load(thumbnailFile)
                    .signature(ObjectKey("${thumbnailFile.path}_${thumbnailFile.lastModified()}"))
                    .into(itemBinding.ivPreview)
            } else {

                val imagePreview = file.imagePreview
                // imagePreview only decides whether to try a preview. The image itself is loaded
                // from file.path.
                if (!imagePreview.isNullOrEmpty()) {

                    requestBuilder.load(file.path).into(itemBinding.ivPreview)
                } else {

                    // Undoes the visibility set above, so the row shows the generic file icon.
                    itemBinding.fileIcon.isVisible = true
                    itemBinding.ivPreview.isGone = true
                }
            }
        }
    }
}

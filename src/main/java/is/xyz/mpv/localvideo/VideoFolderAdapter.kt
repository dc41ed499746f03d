/*
 * Shows VideoFolder items in a RecyclerView using the item_file row layout, each row with a folder
 * icon, the folder name and a single details button showing the video count. Taps are passed to
 * the listener given to setOnItemClickListener, and they do nothing until one is set. The adapter
 * keeps the list it is given, so the item count follows that list.
 */
package `is`.xyz.mpv.localvideo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `is`.xyz.mpv.HorizontalButtonGroupView
import `is`.xyz.mpv.R

class VideoFolderAdapter(
    private val context: Context,
    private val folders: List<VideoFolder>
) : RecyclerView.Adapter<VideoFolderAdapter.ViewHolder>() {

    private var onItemClickListener: ((VideoFolder) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_file, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val folder = folders[position]
        
        holder.nameView.text = folder.name
        holder.iconView.setImageResource(R.drawable.ic_folder_black_24dp)
        holder.detailsView.setButtons(listOf(
            HorizontalButtonGroupView.ButtonConfig(
                context.getString(R.string.video_count, folder.count)
            )
        ))
        
        // The listener is read when the click happens, so a listener set after binding still
        // applies.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(folder)
        }
    }

    override fun getItemCount(): Int = folders.size

    fun setOnItemClickListener(listener: (VideoFolder) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Looks up the row views once per holder, so binding does not search the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.fileIcon)
        val nameView: TextView = view.findViewById(R.id.fileName)
        val detailsView: HorizontalButtonGroupView = view.findViewById(R.id.fileDetails)
    }
}

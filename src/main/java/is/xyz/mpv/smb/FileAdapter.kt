/*
 * Adapts a mutable list of File entries to RecyclerView rows and hands each holder callbacks that
 * reach optional click listeners. The adapter keeps the list it was given, so updateList edits
 * that same list in place.
 */
package `is`.xyz.mpv.smb

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ui.FileViewHolder

class FileAdapter(
    val context: Context,
    val files: MutableList<File>
) : RecyclerView.Adapter<FileViewHolder>() {

    /**
     * Null until set, so clicks before then are dropped by the safe calls.
     */
    private var itemClickListener: OnItemClickListener? = null
    private var itemLongClickListener: OnItemLongClickListener? = null

    fun interface OnItemClickListener {
        fun onItemClick(file: File, position: Int)
    }

    fun interface OnItemLongClickListener {
        fun onItemLongClick(file: File, position: Int)
    }

    override fun getItemCount(): Int = files.size

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.bind(files[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false)
        // The lambdas read the listener fields at click time, so listeners set after holders exist
        // still fire; the third lets a holder redraw its own row.
        return FileViewHolder(
            view,
            { position, file -> itemClickListener?.onItemClick(file, position) },
            { position, file -> itemLongClickListener?.onItemLongClick(file, position) },
            { position -> notifyItemChanged(position) }
        )
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        itemLongClickListener = listener
    }

    /**
     * Replaces all contents and redraws every row, with no per-item diff.
     */
    fun updateList(files: List<File>) {
        this.files.clear()
        this.files.addAll(files)
        notifyDataSetChanged()
    }
}

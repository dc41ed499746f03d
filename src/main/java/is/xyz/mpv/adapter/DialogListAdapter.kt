package `is`.xyz.mpv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import `is`.xyz.mpv.R

/**
 * Adapter for dialog list selection with single selection support.
 * 
 * The selectedPosition parameter indicates which item should show a checkmark.
 * 
 * @param dataList List of strings to display
 * @param selectedPosition Position of selected item (-1 for no selection)
 * @param onItemClick Callback fired when item is clicked (position)
 */
class DialogListAdapter(
    private val dataList: List<String>,
    private val selectedPosition: Int = -1,
    private val onItemClick: (Int) -> Unit,
) : RecyclerView.Adapter<DialogListItemViewHolder>() {
    /**
     * Row count follows dataList directly, so an empty list shows no rows and never calls
     * onBindViewHolder.
     */
    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: DialogListItemViewHolder, position: Int) {
        // Only the row whose index equals selectedPosition gets the checkmark; with the default -1
        // no index matches, so no row is marked.
        holder.bind(position, dataList[position], position == selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DialogListItemViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.dialog_list_item, parent, false),
        onItemClick
    )
}

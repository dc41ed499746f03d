/*
 * Binds one text row of a selectable dialog list, showing a check icon and the theme's primary
 * text colour for the selected row and the layout's own colour otherwise. Each click reports the
 * position given at bind time.
 */
package `is`.xyz.mpv.adapter

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.R

import `is`.xyz.mpv.databinding.DialogListItemBinding

class DialogListItemViewHolder(
    itemView: View,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    
    /**
     * Captured once at construction, before any bind recolours the text, so a recycled row can
     * return to the layout's colour.
     */
    private val defaultTextTint: ColorStateList = DialogListItemBinding.bind(itemView).tvText.textColors

    fun bind(position: Int, item: String, isSelected: Boolean) {
        val binding = DialogListItemBinding.bind(itemView)
        
        binding.tvText.text = item
        
        if (isSelected) {
            // Show checkmark and highlight selected item
            binding.ivCheck.visibility = View.VISIBLE
            val value = TypedValue()
            binding.tvText.context.theme.resolveAttribute(R.attr.colorPrimary, value, true)
            binding.tvText.setTextColor(value.data)
        } else {
            // Hide checkmark and restore default color
            binding.ivCheck.visibility = View.GONE
            binding.tvText.setTextColor(defaultTextTint)
        }
        
        // Set click listener
        binding.root.setOnClickListener { onItemClick(position) }
    }
}

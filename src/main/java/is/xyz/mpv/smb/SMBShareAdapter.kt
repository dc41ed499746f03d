/*
 * Shows a list of SMB share names in a RecyclerView and reports taps. onCreateViewHolder inflates
 * one row per holder and hands it the click callback. onBindViewHolder then passes the row's
 * position and name to bind, which sets the label and a listener that reports both.
 */
package `is`.xyz.mpv.smb

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import `is`.xyz.mpv.R
import `is`.xyz.mpv.databinding.ItemSmbShareBinding

class SMBShareAdapter(
    private val context: Context,
    private val shares: List<String>,
    private val onItemClick: (position: Int, shareName: String) -> Unit,
) : RecyclerView.Adapter<SMBShareAdapter.SMBShareViewHolder>() {
    override fun getItemCount(): Int = shares.size

    class SMBShareViewHolder(
        private val view: View,
        private val onItemClick: (position: Int, shareName: String) -> Unit,
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Runs on every bind. The click listener is replaced each time, so a recycled row reports
         * its current position and name.
         */
        fun bind(position: Int, item: String) {
            val binding = ItemSmbShareBinding.bind(view)
            binding.shareName.text = item

            binding.root.setOnClickListener {
                onItemClick(position, item)
            }
        }
    }

    override fun onBindViewHolder(holder: SMBShareViewHolder, position: Int) {
        holder.bind(position, shares[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SMBShareViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_smb_share, parent, false)
        return SMBShareViewHolder(view, onItemClick)
    }
}

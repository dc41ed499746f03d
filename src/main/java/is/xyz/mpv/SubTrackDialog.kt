/*
 * Shows a fixed list built from the service's subtitle tracks at open time, and redraws the
 * checkmarks whenever the slot buttons switch between primary and secondary. The current slot is
 * held in secondary, which is read both when rows are bound and when a row is tapped. The dialog
 * itself changes nothing: a tap only reaches the listener.
 */
package `is`.xyz.mpv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `is`.xyz.mpv.databinding.DialogTrackBinding
import `is`.xyz.mpv.databinding.DialogTrackItemBinding

/**
 * Lists the subtitle tracks, "off" first, with the selected one checked. The primary and
 * secondary buttons choose which of mpv's two subtitle slots a tap sets; the listener gets the
 * tapped track and whether the secondary slot was meant.
 */
class SubTrackDialog(private val player: MPVView, private val service: BackgroundPlaybackService) {
    private lateinit var binding: DialogTrackBinding
    /**
     * Only one listener is kept; a later setListener replaces it, and taps before any is set do
     * nothing.
     */
    private var listener: ((MPVView.Track, Boolean?) -> Unit)? = null
    private var secondary = false
    private var tracks = listOf<MPVView.Track>()

    fun setListener(listener: (MPVView.Track, Boolean?) -> Unit) {
        this.listener = listener
    }

    private val selectedId: Int
        get() {
            // A new delegate is made on every read of selectedId, which happens once per bound
            // row.
            val secondarySid by MPVView.TrackDelegate("secondary-sid")
            return if (secondary) secondarySid else MPVManager.sid
        }

    private inner class Holder(val item: DialogTrackItemBinding) : RecyclerView.ViewHolder(item.root)

    private val adapter = object : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = tracks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(DialogTrackItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val track = tracks[position]
            holder.item.text1.text = track.name
            // The "off" row carries id -1, so it is checked exactly when the slot reads -1.
            holder.item.text1.isChecked = track.mpvId == selectedId
            // secondary is read when the row is tapped, not when it is bound, so a tap always
            // reports the slot shown at that moment.
            holder.item.root.setOnClickListener { listener?.invoke(track, secondary) }
        }
    }

    fun buildView(layoutInflater: LayoutInflater): View {
        binding = DialogTrackBinding.inflate(layoutInflater)
        // A snapshot taken once: track changes after this don't reach an open dialog, and with no
        // "sub" entry only "off" is listed.
        tracks = listOf(MPVView.Track(-1, player.context.getString(R.string.track_off))) +
                (service.tracksLiveData.value?.get("sub") ?: emptyList())
        binding.list.layoutManager = LinearLayoutManager(layoutInflater.context)
        binding.list.adapter = adapter
        binding.primaryBtn.setOnClickListener { selectSlot(false) }
        binding.secondaryBtn.setOnClickListener { selectSlot(true) }
        selectSlot(false)
        return binding.root
    }

    @Suppress("NotifyDataSetChanged")
    private fun selectSlot(secondary: Boolean) {
        this.secondary = secondary
        // MaterialButton ignores isChecked unless the button is checkable, so checkable is set
        // first.
        binding.primaryBtn.isCheckable = true
        binding.secondaryBtn.isCheckable = true
        binding.primaryBtn.isChecked = !secondary
        binding.secondaryBtn.isChecked = secondary
        adapter.notifyDataSetChanged()
    }
}

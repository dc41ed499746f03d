/*
 * Wires the A-B repeat and loop buttons straight to the playback service's cycle methods, passing
 * false to each.
 */
package `is`.xyz.mpv.manager

import `is`.xyz.mpv.BackgroundPlaybackService
import `is`.xyz.mpv.databinding.PlayerBinding

class LoopManager(
    private val binding: PlayerBinding,
    private val service: BackgroundPlaybackService
) {

    fun bindListener() {
        binding.abBtn.setOnClickListener { service.cycleABRepeat(false) }
        binding.repeatBtn.setOnClickListener { service.cycleLoopOne(false) }
    }
}

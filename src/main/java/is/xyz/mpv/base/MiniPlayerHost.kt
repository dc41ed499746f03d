package `is`.xyz.mpv.base

/**
 * BaseActivity uses only playerHeight, adding it to the root's bottom padding, and restores that
 * padding when hidden.
 */
interface MiniPlayerHost {
    /**
     * Called when the mini-player is hidden.
     * The host should restore its original padding.
     */
    fun onMiniPlayerHidden()

    /**
     * Called when the mini-player is shown.
     * The host should adjust padding to account for the player's height to prevent
     * content from being hidden behind it.
     * 
     * @param playerHeight Height of the player
     * @param left Left position of player
     * @param top Top position of player
     * @param right Right position of player
     * @param bottom Bottom position of player
     */
    fun onMiniPlayerShown(playerHeight: Int, left: Int, top: Int, right: Int, bottom: Int)
}

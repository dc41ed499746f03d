/*
 * Extension functions that set up the two floating buttons of the shared list layout for each kind
 * of screen. The auth and server browsers hide the toolbar's top-right button and show an add icon
 * at the bottom right. The file browser shows sort at the top right, visible only when showSort is
 * true, and refresh at the bottom.
 */
package `is`.xyz.mpv.ui

import androidx.core.view.isGone
import androidx.core.view.isVisible

import `is`.xyz.mpv.R
import `is`.xyz.mpv.databinding.CommonActivityListBinding

fun CommonActivityListBinding.bindAuthBrowser() {
    layoutToolBar.topRightFab.isGone = true

    rightBottomFab.apply {
        setIconResource(R.drawable.ic_add_white_24dp)
        contentDescription = root.context.getString(R.string.saf_add_folder)
    }
}

fun CommonActivityListBinding.bindFileBrowser(showSort: Boolean = false) {
    with(layoutToolBar.topRightFab) {
        setImageResource(R.drawable.ic_sort_white_24dp)
        contentDescription = root.context.getString(R.string.action_sort)
        isVisible = showSort
    }

    rightBottomFab.apply {
        setIconResource(R.drawable.ic_refresh_white_24dp)
        contentDescription = root.context.getString(R.string.action_refresh)
    }
}

fun CommonActivityListBinding.bindServerBrowser() {
    with(layoutToolBar.topRightFab) {
        isGone = true
    }

    with(rightBottomFab) {
        setIconResource(R.drawable.ic_add_white_24dp)
        contentDescription = root.context.getString(R.string.smb_add_server)
        // Only the server browser sets a text label on the bottom button. The other bindings leave
        // its text as it was.
        text = root.context.getString(R.string.smb_add_server)
    }
}

/*
 * The contract the picker dialogs share: build a view, then read or set a single Double through
 * number.
 */
package `is`.xyz.mpv

import android.view.LayoutInflater
import android.view.View

/**
 * A value picker shown inside DialogUtils.showPickerDialog: buildView is called first, number is
 * read and written only after that.
 */
interface PickerDialog {
    fun buildView(layoutInflater: LayoutInflater): View
    var number: Double
}

/*
 * Shows the app's theme color as a settings row with a preview, and opens a grid picker when the
 * row is tapped. A click calls showColorPickerDialog, which reads the stored color from
 * ThemeManager, opens a non-cancelable custom dialog and fills a four-column grid through
 * ColorAdapter. Tapping a swatch saves any new color, rebinds the row, notifies listeners and
 * closes the dialog. The summary and the bound preview read ThemeManager again on every call
 * instead of caching, so after notifyChanged they show the newly saved value.
 */
package `is`.xyz.mpv.preferences

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `is`.xyz.mpv.R
import `is`.xyz.mpv.utils.DialogUtils
import `is`.xyz.mpv.utils.ThemeManager

class ThemeColorPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    /**
     * Holds the color read when the picker opens; the selection callback compares taps against it,
     * so tapping the already-active swatch writes nothing.
     */
    private var currentColor: Int = 0

    init {
        // The layout must contain color_preview, dynamic_preview and preview_container, which
        // onBindViewHolder looks up.
        layoutResource = R.layout.preference_theme_color
    }

    override fun onClick() {
        showColorPickerDialog()
    }

    private fun showProRedirectionDialog() {
        val title = context.getString(R.string.go_to_pro_title)
        val message = context.getString(R.string.go_to_pro_message)
        val positiveBtn = context.getString(R.string.go_to_pro_button)

        DialogUtils.showConfirmDialog(
            context = context,
            title = title,
            message = message,
            positiveButtonText = positiveBtn,
            onConfirm = {
                val proPackage = "com.example.player.lumio.pro"
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$proPackage")
                )
                context.startActivity(intent)
            },
            cancelable = false
        )
    }

    private fun showColorPickerDialog() {

        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_theme_color_picker, null)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.color_grid)

        // This is read again on every open, so the check mark and the comparison match the stored
        // value even if it changed elsewhere.
        currentColor = ThemeManager.getThemeColor(context)

        // The dialog is created before the adapter so the selection callback can capture it and
        // dismiss it after any tap.
        val dialog = DialogUtils.showCustomDialog(
            context = context,
            title = context.getString(R.string.choose_theme_color),
            custom = dialogView,
            onShow = {},
            cancelable = false, fixWindow = false
        )

        // The grid has four columns, so a list of ten colors would fill two full rows and a third
        // row of two.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.adapter = ColorAdapter(
            colors = ThemeManager.getThemeColorList(),
            currentSelected = currentColor,
            onColorSelected = { selectedColor ->
                if (selectedColor != currentColor) {
                    // This runs only when the color differs; tapping the current swatch just
                    // dismisses the dialog.
                    ThemeManager.setThemeColor(context, selectedColor)
                    // Rebinding the row makes getSummary and onBindViewHolder read the color that
                    // was just saved.
                    notifyChanged()
                    // The return value is ignored and the color is already saved, so a listener is
                    // told of the change but cannot veto it.
                    callChangeListener(selectedColor)
                }
                dialog.dismiss()
            }
        )
    }


    /**
     * The summary is the display name of the stored color, looked up each time rather than kept as
     * a preference value.
     */
    override fun getSummary(): CharSequence {
        val currentColor = ThemeManager.getThemeColor(context)
        return ThemeManager.getThemeColorName(context, currentColor)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val currentColor = ThemeManager.getThemeColor(context)

        val colorPreview = holder.findViewById(R.id.color_preview)
        // The cast and the direct use of colorPreview assume both views exist, whereas
        // previewContainer is handled as possibly missing.
        val dynamicPreview = holder.findViewById(R.id.dynamic_preview) as ImageView
        val previewContainer = holder.findViewById(R.id.preview_container)

        previewContainer?.visibility = View.VISIBLE

        // The dynamic color is shown with its own icon instead of a tinted dot
        if (currentColor == ThemeManager.THEME_COLOR_DYNAMIC) {
            colorPreview.visibility = View.GONE
            dynamicPreview.visibility = View.VISIBLE
        } else {
            colorPreview.visibility = View.VISIBLE
            dynamicPreview.visibility = View.GONE
            colorPreview.backgroundTintList = ColorStateList.valueOf(
                ThemeManager.getThemeColorPrimary(currentColor)
            )
        }
    }
    /**
     * currentSelected is fixed when the adapter is built, which is enough because the dialog
     * closes on any tap.
     */
    private class ColorAdapter(
        private val colors: List<Int>,
        private val currentSelected: Int,
        private val onColorSelected: (Int) -> Unit
    ) : RecyclerView.Adapter<ColorAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val colorDot: View = view.findViewById(R.id.color_dot)
            val dynamicDot: ImageView = view.findViewById(R.id.dynamic_dot)
            val selectedCheck: ImageView = view.findViewById(R.id.selected_check)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_theme_color, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val color = colors[position]

            if (color == ThemeManager.THEME_COLOR_DYNAMIC) {
                holder.colorDot.visibility = View.GONE
                holder.dynamicDot.visibility = View.VISIBLE
            } else {
                holder.colorDot.visibility = View.VISIBLE
                holder.dynamicDot.visibility = View.GONE
                holder.colorDot.backgroundTintList = ColorStateList.valueOf(ThemeManager.getThemeColorPrimary(color))
            }

            // Only the swatch equal to the color active at dialog open shows the check mark.
            holder.selectedCheck.visibility = if (color == currentSelected) View.VISIBLE else View.GONE

            // The listener is set again on every bind because holders are recycled, and each bind
            // must capture the color at its own position.
            holder.itemView.setOnClickListener {
                onColorSelected(color)
            }
        }

        override fun getItemCount() = colors.size
    }
}

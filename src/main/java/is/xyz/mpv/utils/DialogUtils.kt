/*
 * Builds the app's styled dialogs. showCustomDialog is the core: it inflates a shell with an
 * optional title, a content view and up to three buttons, then shows the dialog and returns it.
 * The confirm, input and picker helpers pass their own content into it and afterwards resize the
 * returned window to a fraction of the shorter screen edge. The list helper builds its own
 * AlertDialog. When fixWindow is set, the window is made edge-to-edge with hidden system bars
 * before it is shown.
 */
package `is`.xyz.mpv.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.PickerDialog
import `is`.xyz.mpv.R
import `is`.xyz.mpv.adapter.DialogListAdapter
import `is`.xyz.mpv.databinding.DialogConfirmBinding
import `is`.xyz.mpv.databinding.DialogCustomBinding
import `is`.xyz.mpv.databinding.DialogInputBinding
import `is`.xyz.mpv.databinding.DialogListBinding

object DialogUtils {

    /**
     * onConfirm becomes the positive callback. No neutral callback is passed, so the neutral
     * button stays hidden.
     */
    fun showConfirmDialog(
        context: Context, title: String, message: String,
        positiveButtonText: String = context.getString(R.string.dialog_ok),
        negativeButtonText: String = context.getString(R.string.dialog_cancel),
        onConfirm: () -> Unit = {}, onNegative: () -> Unit = {},
        fixWindow: Boolean = false, cancelable: Boolean = true
    ) {
val confirmView = DialogConfirmBinding.inflate(LayoutInflater.from(context))
confirmView.dialogMessage.text = message
showCustomDialog(
    context, title, confirmView.root, positiveButtonText, negativeButtonText, onConfirm, onNegative, fixWindow, cancelable = cancelable
).window?.run {
    // The width is 80% of the shorter screen edge, so it is the same in either
    // orientation. For example, 1080x2400 gives 864 px.
    val width = run {
        val metrics = context.resources.displayMetrics
        val shortEdge = metrics.widthPixels.coerceAtMost(metrics.heightPixels)
        (0.8 * shortEdge).toInt()
    }
    // The window can be resized here because showCustomDialog has already shown the dialog; the
    // height follows the content.
    setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
}
    }

    /**
     * A null window is ignored. The flags and insets settings let the dialog draw over the areas
     * where the system bars would be.
     */
    fun fixWindow(window: Window?) {
        window?.run {
            // 1. Force zero-inset layout
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            WindowCompat.setDecorFitsSystemWindows(this, false)

            // 2. Configure insets controller for persistent fullscreen
            val controller = WindowCompat.getInsetsController(this, decorView)
            // Swiped-in bars show only briefly, then hide again.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            // 3. Hide bars
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    //显示自定义对话框
    fun showCustomDialog(
        context: Context,
        title: String? = null, custom: View,
        positiveButtonText: String = context.getString(R.string.dialog_ok),
        negativeButtonText: String = context.getString(R.string.dialog_cancel),
        onPositive: () -> Unit = {}, onNegative: () -> Unit = {},
        fixWindow: Boolean, onDismiss: () -> Unit = {},
        neutralButtonText: String = context.getString(R.string.dialog_reset),
        onNeutral: (() -> Unit)? = null, onShow: (() -> Unit)? = null, cancelable: Boolean = true
    ): AlertDialog {
// The title view is hidden for null or blank titles and shown otherwise.
val baseView = DialogCustomBinding.inflate(LayoutInflater.from(context))
if (title.isNullOrBlank()) {
    baseView.dialogTitle.visibility = View.GONE
} else {
    baseView.dialogTitle.visibility = View.VISIBLE
    baseView.dialogTitle.text = title
}
baseView.dialogContent.addView(custom)
baseView.dialogPositiveBtn.text = positiveButtonText
baseView.dialogNegativeBtn.text = negativeButtonText
baseView.dialogNeutralBtn.text = neutralButtonText
// The neutral text is always set, but the button is made visible only when onNeutral is given.
onNeutral?.run { baseView.dialogNeutralBtn.visibility = View.VISIBLE }
// cancelable controls dismissal by back press or outside touch. onDismiss runs on every dismissal,
// including the ones the button handlers trigger.
val dialog = AlertDialog.Builder(context, R.style.CustomDialogStyle).setView(baseView.root)
    .setCancelable(cancelable).setOnDismissListener { onDismiss() }.create().also {
        // Apply immersive settings
        if (fixWindow) {
            fixWindow(it.window)
        }
    }

// The positive and negative handlers run their callback before dismissing, so onDismiss always
// comes after them.
baseView.dialogPositiveBtn.setOnClickListener {
    onPositive.invoke()
    dialog.dismiss()
}
baseView.dialogNegativeBtn.setOnClickListener {
    onNegative.invoke()
    dialog.dismiss()
}
// The neutral button does not dismiss, so the dialog stays open after its callback.
baseView.dialogNeutralBtn.setOnClickListener {
    onNeutral?.invoke()
}
dialog.setOnShowListener {
    onShow?.invoke()
}
// The dialog is returned already shown, so callers can adjust its window.
dialog.show()
return dialog
    }


    /**
     * The negative button only closes the dialog. The width is 95% of the shorter screen edge,
     * e.g. 1026 px for a 1080 px edge.
     */
    fun showInputDialog(
        context: Context,
        fixWindow: Boolean,
        title: String,
        hint: String = "",
        defaultText: String = "",
        positiveButtonText: String = context.getString(R.string.dialog_ok),
        negativeButtonText: String = context.getString(R.string.dialog_cancel),
        onPositive: (String) -> Unit
    ) {
val inputView = DialogInputBinding.inflate(LayoutInflater.from(context))
inputView.dialogInput.hint = hint
inputView.dialogInput.setText(defaultText)
showCustomDialog(
    context,
    title,
    inputView.root,
    positiveButtonText,
    negativeButtonText,
    { onPositive.invoke(inputView.dialogInput.text.toString()) },
    fixWindow = fixWindow
).window?.also {
    val width = run {
        val metrics = context.resources.displayMetrics
        val shortEdge = metrics.widthPixels.coerceAtMost(metrics.heightPixels)
        (0.95 * shortEdge).toInt()
    }
    it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
}
    }


    fun showListDialog(
        context: Context, fixWindow: Boolean, menuList: List<String>,
        selectedPosition: Int = -1, onDismiss: () -> Unit,
        onSelected: (position: Int, item: String, dialog: AlertDialog) -> Unit
    ) {
// The adapter callback captures this variable and reads it only on selection, after the assignment
// below has run.
var dialog: AlertDialog? = null
val adapter = DialogListAdapter(menuList, selectedPosition) {
    // Selecting an item does not dismiss; the dialog is handed to onSelected, which decides that.
    onSelected.invoke(it, menuList[it], requireNotNull(dialog))
}
val view = DialogListBinding.inflate(LayoutInflater.from(context))
view.viewRecycler.layoutManager = LinearLayoutManager(context)
view.viewRecycler.adapter = adapter
dialog = AlertDialog.Builder(context, R.style.CustomDialogStyle).setView(view.root)
    .setOnDismissListener { onDismiss.invoke() }.setCancelable(true).create().also {
        // Apply immersive settings
        if (fixWindow) {
            fixWindow(it.window)
        }
    }
// The dialog is shown before its window is resized.
dialog.show()
dialog.window?.also {
    val width = run {
        val metrics = context.resources.displayMetrics
        val shortEdge = metrics.widthPixels.coerceAtMost(metrics.heightPixels)
        (0.8 * shortEdge).toInt()
    }
    it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
}
    }


    fun showPickerDialog(
        context: Context, picker: PickerDialog, titleRes: Int, property: String? = null,
        restoreState: () -> Unit = {}, dismissCallbackNonPositiveClick: (() -> Unit)? = null,
        positiveCallbackClick: ((value: Double) -> Unit)? = null,
        neutralCallbackClick: (() -> Unit)? = null, fixWindow: Boolean = true,
        initAction: (() -> Unit)? = null
    ): AlertDialog {
// Marks a positive click, so onDismiss can tell it apart from other ways of closing.
var callbackCalled = false
val layout = picker.buildView(LayoutInflater.from(context));
val dialog = showCustomDialog(context,
    context.getString(titleRes),
    layout,
    onPositive = {
        positiveCallbackClick?.also { block ->
            callbackCalled = true
            block(picker.number)
        } ?: run {
            callbackCalled = true
            val value = picker.number
            property?.also { MPVLib.setPropertyDouble(property, value) }
        }
    },
    onNegative = { },
    fixWindow = fixWindow,
    onDismiss = {
        if (!callbackCalled) dismissCallbackNonPositiveClick?.invoke()
        restoreState()
    },
    onNeutral = neutralCallbackClick
)
// The current property value is loaded after the dialog is shown; a null read sets the picker to
// 0.0.
property?.also {
    val value = MPVLib.getPropertyDouble(property)
    picker.number = value ?: 0.0
}
// Runs after the picker holds its initial value.
initAction?.invoke()
return dialog
    }
}

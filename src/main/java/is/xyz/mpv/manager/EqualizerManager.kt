/*
 * Opens the equalizer dialog from either drawer entry and pauses playback while it is shown. The
 * dialog is kept in a field while it is open, so setIrFile, called once the activity's IR file
 * pick returns, can reach it. On dismiss the filters are applied, playback resumes and the
 * reference is cleared.
 */
package `is`.xyz.mpv.manager

import android.content.Context
import android.view.LayoutInflater
import `is`.xyz.mpv.MPVActivity
import `is`.xyz.mpv.MPVManager
import `is`.xyz.mpv.R
import `is`.xyz.mpv.databinding.PlayerBinding
import `is`.xyz.mpv.dialog.EqualizerDialog
import `is`.xyz.mpv.utils.DialogUtils

class EqualizerManager(
    private val context: Context,
    private val binding: PlayerBinding,
    private val playerManager: PlayerManager
) {

    /**
     * Null when no dialog is open; setIrFile then does nothing.
     */
    private var equalizerDialogInstance: EqualizerDialog? = null

    private fun showEqualizerDialog() {
        playerManager.pauseForDialog()
        val dialog = EqualizerDialog(context)
        // Stored before the dialog is shown, so a file pick made from inside it can find this
        // instance.
        this.equalizerDialogInstance = dialog

        // Route convolution file picks to the app's file picker
        dialog.onRequestFilePick = {
            (context as? MPVActivity)?.pickIrFile()
        }

        DialogUtils.showCustomDialog(
            context,
            title = context.getString(R.string.equalizer_title),
            custom = dialog.buildView(LayoutInflater.from(context)),
            onPositive = { dialog.ok() },
            onNegative = { dialog.cancel() },
            fixWindow = true,
            onDismiss = {
                // Apply the equalizer filters
                MPVManager.applyEQ()
                playerManager.resumeAfterDialog()
                this.equalizerDialogInstance = null
            },
            onNeutral = { dialog.reset() }
        )
    }

    fun bindListener() {
        binding.equalizerItem.setOnClickListener {
            binding.drawerLayout.closeDrawers()
            showEqualizerDialog()
        }
        binding.equalizerItemFlat.setOnClickListener {
            binding.drawerLayout.closeDrawers()
            showEqualizerDialog()
        }
    }

    /**
     * A pick that arrives after the dialog has closed is dropped.
     */
    fun setIrFile(path: String, name: String) {
        equalizerDialogInstance?.setIrFile(path, name)
    }
}

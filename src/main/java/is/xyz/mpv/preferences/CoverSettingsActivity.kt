/*
 * Lets the user choose the default cover image for audio: one of five bundled presets or a picture
 * picked from the device. The choice is saved as one string under the "audio_default_cover"
 * preference, which holds either a preset key or the absolute path of a copied file. A tapped grid
 * item goes through the adapter callback. A picked image is copied into private storage before the
 * preference is written. Both paths end in updateUI, which moves the grid highlight and reloads
 * the previews with Glide, so updateUI must not run before onCreate assigns the adapter.
 */
package `is`.xyz.mpv.preferences

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import `is`.xyz.mpv.R
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.ActivityCoverSettingsBinding
import `is`.xyz.mpv.databinding.ItemPresetCoverBinding
import `is`.xyz.mpv.utils.DialogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class CoverSettingsActivity : BaseActivity<ActivityCoverSettingsBinding>() {

    override val bindingGet: (LayoutInflater) -> ActivityCoverSettingsBinding
        get() = ActivityCoverSettingsBinding::inflate

    private lateinit var adapter: PresetsAdapter

    /**
     * updateUI treats any value starting with "preset_cover_" as a preset, so new keys must keep
     * that prefix. The first entry is the fallback for unknown or missing covers.
     */
    private val presets = listOf(
        PresetCover("preset_cover_1", R.drawable.preset_cover_1),
        PresetCover("preset_cover_2", R.drawable.preset_cover_2),
        PresetCover("preset_cover_3", R.drawable.preset_cover_3),
        PresetCover("preset_cover_4", R.drawable.preset_cover_4),
        PresetCover("preset_cover_5", R.drawable.preset_cover_5)
    )

    /**
     * Registered as a field initializer because the launcher has to be registered before the
     * activity starts. GetContent yields null when the user cancels, and that leaves everything
     * unchanged.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult

        val appContext = applicationContext
        val privateDir = filesDir
        lifecycleScope.launch {
            // The fixed file name means every new pick overwrites the previous custom image. If
            // the copy fails, neither the preference nor the UI changes.
            val filePath = copyImageToPrivateDir(
                context = appContext,
                uri = uri,
                filesDir = privateDir,
                fileName = "audio_default_cover_custom.jpg"
            ) ?: return@launch

            // Atualiza shared preferences
            val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
            // The stored absolute path lacks the preset prefix, so updateUI takes its file branch
            // for it.
            prefs.edit { putString("audio_default_cover", filePath) }

            // Atualiza a UI
            updateUI(filePath)
        }
    }

    /**
     * The stream copy runs on the IO dispatcher, and the caller resumes on its own context. Any
     * exception during the copy turns into a null result.
     */
    suspend fun copyImageToPrivateDir(
        context: Context,
        uri: Uri,
        filesDir: File,
        fileName: String
    ): String? = withContext(Dispatchers.IO) {
        try {
            val outputFile = File(filesDir, fileName)
            context.contentResolver.openInputStream(uri)?.use { input ->
                outputFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            outputFile.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.layoutToolBar.titleTextView.text = getString(R.string.pref_audio_default_cover_title)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Falls back to the first preset when nothing has been saved yet.
        val currentCover = prefs.getString("audio_default_cover", "preset_cover_1") ?: "preset_cover_1"

        binding.presetsRecyclerView.layoutManager = GridLayoutManager(this, 3)
        // Tapping a preset saves its key and refreshes the screen right away, without waiting for
        // the preference write to land.
        adapter = PresetsAdapter(
            items = presets,
            selectedKey = currentCover,
            onSelected = { selected ->
                prefs.edit { putString("audio_default_cover", selected.key) }
                updateUI(selected.key)
            }
        )
        binding.presetsRecyclerView.adapter = adapter

        binding.customCoverCard.setOnClickListener {
            pickImage.launch("image/*")
        }

        // This must come after the adapter assignment, because updateUI touches the lateinit
        // adapter.
        updateUI(currentCover)
    }

    private fun showProRedirectionDialog() {
        DialogUtils.showConfirmDialog(
            context = this,
            title = getString(R.string.go_to_pro_title),
            message = getString(R.string.go_to_pro_message_custom_cover),
            positiveButtonText = getString(R.string.go_to_pro_button),
            onConfirm = {
                val playStoreIntent = Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.example.app".toUri())
                startActivity(playStoreIntent)
            },
            cancelable = false
        )
    }

    /**
     * Callers pass either a preset key or a file path. Both previews are loaded twice, once
     * circle-cropped for the cover and once blurred for the background.
     */
    fun updateUI(coverValue: String) {
        adapter.updateSelection(coverValue)

        val blurMultiTransform = RequestOptions.bitmapTransform(
            jp.wasabeef.glide.transformations.BlurTransformation(25, 3)
        )

        if (coverValue.startsWith("preset_cover_")) {
            // A prefixed key that matches no preset shows the first preset. For example,
            // "preset_cover_9" displays preset_cover_1, while the grid highlights nothing.
            val preset = presets.find { it.key == coverValue } ?: presets[0]
            Glide.with(this).load(preset.drawableResId)
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.previewCover)

            Glide.with(this).load(preset.drawableResId)
                .apply(blurMultiTransform)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.previewBackground)

            // Restores the placeholder icon and its padding, which the file branch removes so the
            // thumbnail image fills the view.
            binding.customCoverThumbnail.setImageResource(R.drawable.ic_image_white_24dp)
            binding.customCoverThumbnail.setPadding(16, 16, 16, 16)
            binding.customCoverStatus.text = getString(R.string.cover_status_no_image)

        } else {
            val file = File(coverValue)
            if (file.exists()) {
                // The file name never changes, so the path alone would let Glide serve a cached
                // older image. Keying on the modification time forces a reload after each new
                // pick.
                val key = ObjectKey(file.lastModified().toString())

                Glide.with(this)
                    .load(file)
                    .signature(key)
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(binding.previewCover)

                Glide.with(this)
                    .load(file)
                    .signature(key)
                    .apply(blurMultiTransform)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(binding.previewBackground)

                binding.customCoverThumbnail.setPadding(0, 0, 0, 0) // Removido padding
                Glide.with(this)
                    .load(file)
                    .signature(key)
                    .centerCrop()
                    .into(binding.customCoverThumbnail)
                binding.customCoverStatus.text = getString(R.string.cover_status_default_set)

            } else {
                // A missing file shows the first preset through a recursive call. The stored path
                // in the preferences is left as it is.
                updateUI("preset_cover_1")
            }
        }
    }

    data class PresetCover(val key: String, val drawableResId: Int)

    /**
     * Keeps its own copy of the selected key, which updateSelection replaces.
     */
    private class PresetsAdapter(
        private val items: List<PresetCover>,
        private var selectedKey: String,
        private val onSelected: (PresetCover) -> Unit
    ) : RecyclerView.Adapter<PresetsAdapter.ViewHolder>() {

        class ViewHolder(val binding: ItemPresetCoverBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemPresetCoverBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            Glide.with(holder.itemView.context)
                .load(item.drawableResId)
                .centerCrop()
                .into(holder.binding.coverImageView)

            // Only the item whose key equals the selected key gets the mask, the check mark and a
            // stroke in the theme's colorPrimary. A custom file path matches no item.
            val isSelected = item.key == selectedKey
            if (isSelected) {
                holder.binding.selectionMask.visibility = View.VISIBLE
                holder.binding.selectionCheck.visibility = View.VISIBLE
                val typedValue = android.util.TypedValue()
                holder.itemView.context.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true)
                holder.binding.cardView.strokeColor = typedValue.data
            } else {
                // Holders are recycled, so the unselected state has to be set explicitly.
                // Otherwise a previously selected look would carry over to other items.
                holder.binding.selectionMask.visibility = View.GONE
                holder.binding.selectionCheck.visibility = View.GONE
                holder.binding.cardView.strokeColor = Color.TRANSPARENT
            }

            // The listener is reattached on every bind so it always refers to the item currently
            // in this holder.
            holder.itemView.setOnClickListener { onSelected(item) }
        }

        override fun getItemCount() = items.size

        /**
         * Rebinds every item, which both clears the old highlight and draws the new one.
         */
        fun updateSelection(newKey: String) {
            selectedKey = newKey
            notifyDataSetChanged()
        }
    }
}

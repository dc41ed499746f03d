/*
 * Two cards open the system document picker and content picker, both accepting any type. Each
 * answer goes to returnUri, which closes the screen with the Uri as the result.
 */
package `is`.xyz.mpv

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.FragmentFilepickerChoiceBinding

/**
 * Picks one file for the player (external audio, subtitles, an impulse response) through the
 * system pickers and returns its Uri as the result's data. Extra "title" names what is picked.
 */
class FilePickerActivity : BaseActivity<FragmentFilepickerChoiceBinding>() {
    override val bindingGet: (LayoutInflater) -> FragmentFilepickerChoiceBinding = FragmentFilepickerChoiceBinding::inflate

    /**
     * Both launchers are registered as fields, during construction, as the activity result API
     * requires.
     */
    private val openDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { returnUri(it) }
    private val getContent = registerForActivityResult(ActivityResultContracts.GetContent()) { returnUri(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("title")?.let { title = it }
        binding.docCard.setOnClickListener { openDocument.launch(arrayOf("*/*")) }
        binding.fileCard.setOnClickListener { getContent.launch("*/*") }
        // The layout's URL choice is hidden, so only the two system pickers can answer.
        binding.urlCard.visibility = View.GONE
    }

    /** A cancelled system picker leaves this screen open for another choice. */
    private fun returnUri(uri: Uri?) {
        uri ?: return
        // The read-grant flag passes this activity's access to the picked Uri on to the caller
        // that receives the result.
        setResult(Activity.RESULT_OK, Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        finish()
    }
}

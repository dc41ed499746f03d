/*
 * Collects SMB server connection details in a form and either creates a new stored entry or edits
 * the one named by the "server_id" intent extra. onCreate picks the mode from that extra: edit
 * mode fills the fields from SMBCredentialStore, while create mode generates a fresh id up front
 * so a later save writes under it. Saving checks the hostname, builds an SMBServerConfig, stores
 * it and returns RESULT_OK to the caller. Testing reads the same fields without saving and runs
 * SMBManager off the main thread, then reports the outcome with a toast.
 */
package `is`.xyz.mpv.smb

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import com.hierynomus.smbj.SMBClient
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.ActivitySmbServerConfigBinding
import `is`.xyz.mpv.utils.SMBManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity for adding/editing SMB server configurations.
 * Handles user input for server connection details.
 */
class SMBServerConfigActivity : BaseActivity<ActivitySmbServerConfigBinding>() {

    private var editMode = false
    /**
     * Store key for the save; it comes from the intent in edit mode and from generateId in create
     * mode, so it is never empty by the time saveServerConfig runs.
     */
    private var serverId: String = ""
    private lateinit var credentialStore: SMBCredentialStore

    override val bindingGet: (LayoutInflater) -> ActivitySmbServerConfigBinding =
        ActivitySmbServerConfigBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The "add" title is set first and replaced below only when an id was passed in.
        binding.layoutToolBar.titleTextView.text = getString(R.string.smb_add_server)

        credentialStore = SMBCredentialStore(this)
        serverId = intent.getStringExtra("server_id") ?: ""
        // A missing or empty extra both mean create mode.
        editMode = serverId.isNotEmpty()

        if (editMode) {
            binding.layoutToolBar.titleTextView.text = getString(R.string.smb_edit)
            // If the store has no entry for this id, the fields stay blank, but a save still
            // writes under the passed id.
            loadServerConfig()
        } else {
            serverId = SMBCredentialStore.SMBServerConfig.generateId()
        }

        binding.saveBtn.setOnClickListener {
            saveServerConfig()
        }

        binding.testConnectionBtn.setOnClickListener {
            testConnection()
        }
    }

    private fun loadServerConfig() {
        val config = credentialStore.loadServer(serverId)
        config?.let {
            binding.nameEdit.setText(it.name)
            binding.hostnameEdit.setText(it.hostname)
            binding.portEdit.setText(it.port.toString())
            binding.usernameEdit.setText(it.username)
            binding.passwordEdit.setText(it.password)
            binding.domainEdit.setText(it.domain)
        }
    }

    private fun saveServerConfig() {
        val hostname = binding.hostnameEdit.text.toString().trim()

        // A blank or whitespace-only hostname stops the save before anything is written.
        if (hostname.isEmpty()) {
            ToastUtils.showToast(R.string.smb_hostname_required)
            return
        }

        // The name falls back to the hostname, and a blank or non-numeric port such as "abc" falls
        // back to SMBClient.DEFAULT_PORT. The password is not trimmed, so leading or trailing
        // spaces are kept.
        val config = SMBCredentialStore.SMBServerConfig(
            id = serverId,
            name = binding.nameEdit.text.toString().trim().ifEmpty { hostname },
            hostname = hostname,
            port = binding.portEdit.text.toString().toIntOrNull() ?: SMBClient.DEFAULT_PORT,
            username = binding.usernameEdit.text.toString().trim(),
            password = binding.passwordEdit.text.toString(),
            domain = binding.domainEdit.text.toString().trim(),
            saveCredentials = true
        )

        credentialStore.saveServer(config)
        // RESULT_OK is what makes SMBServerListActivity reload its list; leaving without saving
        // returns no OK result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun testConnection() {
        val hostname = binding.hostnameEdit.text.toString().trim()

        if (hostname.isEmpty()) {
            ToastUtils.showToast(R.string.smb_hostname_required)
            return
        }

        // The port is parsed the same way as in saveServerConfig, so the test uses the values a
        // save would store.
        val port = binding.portEdit.text.toString().toIntOrNull() ?: SMBClient.DEFAULT_PORT
        val username = binding.usernameEdit.text.toString().trim()
        val password = binding.passwordEdit.text.toString()
        val domain = binding.domainEdit.text.toString().trim()

        // Show progress dialog
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.smb_connecting))
        // The dialog cannot be dismissed by the user and closes only once the result arrives on
        // the main dispatcher.
        progressDialog.setCancelable(false)
        progressDialog.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        progressDialog.show()

        // The connection attempt runs on the IO dispatcher so network work stays off the main
        // thread.
        launch(Dispatchers.IO) {
            val smbManager = SMBManager(hostname, port, username, password, domain)
            val result = smbManager.testConnection()

            // Dismissing the dialog and showing the toast touch UI, so they switch back to Main.
            withContext(Dispatchers.Main) {
                progressDialog.dismiss()
                if (result) {
                    ToastUtils.showToast(R.string.smb_connection_success)
                } else {
                    ToastUtils.showToast(R.string.smb_connection_failed)
                }
            }
        }
    }
}

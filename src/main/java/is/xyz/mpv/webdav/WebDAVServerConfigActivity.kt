package `is`.xyz.mpv.webdav

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.ActivityWebdavServerConfigBinding
import `is`.xyz.mpv.utils.WebDAVManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds or edits one WebDAV server, the twin of SMBServerConfigActivity. A "server_id" extra
 * selects edit mode; saving returns RESULT_OK.
 */
class WebDAVServerConfigActivity : BaseActivity<ActivityWebdavServerConfigBinding>() {

    private var editMode = false
    private var serverId: String = ""
    private lateinit var credentialStore: WebDAVCredentialStore

    override val bindingGet: (LayoutInflater) -> ActivityWebdavServerConfigBinding
        get() = ActivityWebdavServerConfigBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.layoutToolBar.titleTextView.text = getString(R.string.smb_add_server)

        credentialStore = WebDAVCredentialStore(this)
        serverId = intent.getStringExtra("server_id") ?: ""
        editMode = serverId.isNotEmpty()

        if (editMode) {
            binding.layoutToolBar.titleTextView.text = getString(R.string.smb_edit)
            loadServerConfig()
        } else {
            serverId = WebDAVCredentialStore.ServerConfig.generateId()
        }

        binding.saveBtn.setOnClickListener {
            saveServerConfig()
        }

        binding.testConnectionBtn.setOnClickListener {
            testConnection()
        }
    }

    private fun loadServerConfig() {
        val config = credentialStore.getServer(serverId)
        config?.let {
            binding.webdavConfigDisplayName.setText(it.displayName)
            binding.webdavConfigUrl.setText(it.url)
            binding.webdavConfigUsername.setText(it.username)
            binding.webdavConfigPassword.setText(it.password)
        }
    }

    private fun saveServerConfig() {
        val url = binding.webdavConfigUrl.text.toString().trim()

        if (url.isEmpty()) {
            ToastUtils.showToast(R.string.webdav_url_required)
            return
        }

        val config = WebDAVCredentialStore.ServerConfig(
            id = serverId,
            displayName = binding.webdavConfigDisplayName.text.toString().trim().ifEmpty { url },
            url = url,
            username = binding.webdavConfigUsername.text.toString().trim(),
            password = binding.webdavConfigPassword.text.toString()
        )

        credentialStore.saveServer(config)
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun testConnection() {
        val url = binding.webdavConfigUrl.text.toString().trim()

        if (url.isEmpty()) {
            ToastUtils.showToast(R.string.webdav_url_required)
            return
        }

        val username = binding.webdavConfigUsername.text.toString().trim()
        val password = binding.webdavConfigPassword.text.toString()

        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.smb_connecting))
        progressDialog.setCancelable(false)
        progressDialog.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        progressDialog.show()

        launch(Dispatchers.IO) {
            val result = WebDAVManager(serverId, url, username, password).testConnection()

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

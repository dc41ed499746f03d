/*
 * Lists the disk shares of one saved SMB server and opens a file browser for the share the user
 * picks. onCreate reads the "server_id" extra and loads that server's config from
 * SMBCredentialStore. If either step fails, it shows a toast and finishes. connectToServer builds
 * an SMBManager on the IO dispatcher and only then calls loadShares on the main thread, so the
 * lateinit manager is set before it is used. The floating button repeats that connect-then-load
 * sequence.
 */
package `is`.xyz.mpv.smb

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.ThemeUtils
import com.google.android.material.divider.MaterialDividerItemDecoration

import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.CommonActivityListBinding
import `is`.xyz.mpv.ui.bindFileBrowser
import `is`.xyz.mpv.utils.SMBManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SMBShareListActivity : BaseActivity<CommonActivityListBinding>() {
    /**
     * Kept so browseShare can forward the same id to the file browser.
     */
    var _serverId = ""
    private lateinit var _credentialStore: SMBCredentialStore
    private var _server: SMBCredentialStore.SMBServerConfig? = null
    /**
     * Assigned only inside connectToServer. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _smbManager: SMBManager

    override val bindingGet: (LayoutInflater) -> CommonActivityListBinding
        get() = CommonActivityListBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.bindFileBrowser()

        _credentialStore = SMBCredentialStore(this)

        // A missing extra becomes an empty string, so the single isEmpty check below covers both
        // cases.
        _serverId = intent.getStringExtra("server_id") ?: ""

        if (_serverId.isEmpty()) {
            ToastUtils.showToast(R.string.smb_connection_failed)
            finish()
            return
        }

        _server = _credentialStore.loadServer(_serverId)
        if (_server == null) {
            ToastUtils.showToast(R.string.smb_connection_failed)
            finish()
            return
        }

        binding.layoutToolBar.titleTextView.text = getString(R.string.smb_shares)
        binding.subtitleTextView.text = _server?.name

        binding.rightBottomFab.setOnClickListener {
            connectToServer()
        }

        connectToServer()
    }

    private fun connectToServer() {
        // Without a loaded config there is nothing to connect to, so the call does nothing.
        val server = _server ?: return

        binding.progressBar.visibility = View.VISIBLE

        launch(Dispatchers.IO) {
            // Each call, including a tap on the floating button, builds a fresh manager that
            // replaces the previous one.
            _smbManager = SMBManager(
                server.hostname,
                server.port,
                server.username,
                server.password,
                server.domain,
            )

            // loadShares changes views, so it is switched back to the main thread.
            withContext(Dispatchers.Main) {
                loadShares()
            }
        }
    }

    fun loadShares() {
        binding.progressBar.visibility = View.VISIBLE
        // Hides the old list and the empty state so stale content is not shown while the listing
        // runs.
        binding.fileList.visibility = View.GONE
        binding.emptyStateContainer.visibility = View.GONE

        launch(Dispatchers.IO) {
            // Only disk shares, hiding administrative shares ending in "$"
            val shareNames =
                _smbManager.listShares().filter { it.isDiskShare && !it.name.endsWith("$") }.map { it.name }

            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                // For example, a server exposing only "ADMIN$" and "C$" ends up with no names,
                // which shows the empty state.
                if (shareNames.isEmpty()) {
                    binding.emptyStateContainer.visibility = View.VISIBLE
                    binding.fileList.visibility = View.GONE
                    return@withContext
                }

                binding.emptyStateContainer.visibility = View.GONE
                binding.fileList.visibility = View.VISIBLE
                // A new adapter is built on each load. The click position is ignored and only the
                // share name is used.
                binding.fileList.adapter = SMBShareAdapter(
                    context = this@SMBShareListActivity,
                    shares = shareNames,
                    onItemClick = { _, shareName ->
                        browseShare(shareName)
                    },
                )
                // Decorations build up on the RecyclerView across reloads. Without this check,
                // each refresh would add one more divider line.
                if (binding.fileList.itemDecorationCount == 0) binding.fileList.addItemDecoration(
                    MaterialDividerItemDecoration(
                        this@SMBShareListActivity, MaterialDividerItemDecoration.VERTICAL
                    ).apply {
                        // The divider takes its color from the theme's surface attribute.
                        dividerColor =
                            ThemeUtils.getThemeAttrColor(
                                this@SMBShareListActivity,
                                com.google.android.material.R.attr.colorSurfaceContainerHighest
                            )
                    }
                )
            }
        }
    }

    fun browseShare(shareName: String) {
        binding.progressBar.visibility = View.VISIBLE

        launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                // Passes the id this activity received along with the chosen share name.
                val intent = Intent(this@SMBShareListActivity, SMBFileBrowserActivity::class.java).apply {
                    putExtra("server_id", _serverId)
                    putExtra("share_name", shareName)
                }
                startActivity(intent)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts like the back button.
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}

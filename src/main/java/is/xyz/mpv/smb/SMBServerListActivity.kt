/*
 * Shows the stored SMB servers and routes to the screens that browse, add or edit them. The
 * adapter renders each SMBServerConfig as a name plus a compact details line. A row click opens
 * SMBShareListActivity with the server id, and the row's menu button offers edit or delete. Adding
 * and editing both go through _configLauncher, which reloads only when the config screen returns
 * RESULT_OK. Deleting reloads after the user confirms. loadServers is the single refresh path and
 * switches between the empty-state view and the list.
 */
package `is`.xyz.mpv.smb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.ThemeUtils
import androidx.core.content.ContextCompat
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.hierynomus.smbj.SMBClient
import `is`.xyz.mpv.R
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.CommonActivityListBinding
import `is`.xyz.mpv.databinding.ItemSmbServerBinding
import `is`.xyz.mpv.ui.bindServerBrowser
import `is`.xyz.mpv.utils.DialogUtils

/**
 * Activity for displaying a list of configured SMB servers.
 * Allows users to add, edit, and delete SMB server configurations.
 */
class SMBServerListActivity : BaseActivity<CommonActivityListBinding>() {

    private lateinit var _credentialStore: SMBCredentialStore

    private val _adapter = object : BaseQuickAdapter<SMBCredentialStore.SMBServerConfig, QuickViewHolder>() {
        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_smb_server, parent, false)
            return QuickViewHolder(view)
        }

        override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: SMBCredentialStore.SMBServerConfig?) {
            // Rows are only bound from submitted configs, so a null item throws here instead of
            // drawing a blank row.
            requireNotNull(item)
            val binding = ItemSmbServerBinding.bind(holder.itemView)
            binding.serverName.text = item.name
            // The port is shown only when it differs from SMBClient.DEFAULT_PORT, and the domain
            // only when a username is set. For example, hostname "nas", port 1445, user "bob" and
            // domain "WG" give "nas:1445 (bob@WG)", while a default port with no user gives just
            // "nas".
            binding.serverDetails.text = buildString {
                append(item.hostname)
                if (item.port != SMBClient.DEFAULT_PORT) {
                    append(":")
                    append(item.port)
                }
                if (item.username.isNotEmpty()) {
                    append(" (")
                    append(item.username)
                    if (item.domain.isNotEmpty()) {
                        append("@")
                        append(item.domain)
                    }
                    append(")")
                }
            }
        }
    }

    /**
     * Registered as a property initializer so that it exists before the activity starts, as the
     * result API requires. A cancelled or back-pressed config screen does not trigger a reload.
     */
    private val _configLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            loadServers()
        }
    }

    override val bindingGet: (LayoutInflater) -> CommonActivityListBinding =
        CommonActivityListBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.layoutToolBar.titleTextView.text = getString(R.string.smb_servers)
        binding.subtitleTextView.text = getString(R.string.smb_connection)
        binding.bindServerBrowser()

        _credentialStore = SMBCredentialStore(this)

        // A row click passes the server id on to the share browser.
        _adapter.setOnItemClickListener { _, _, position ->
            val server = requireNotNull(_adapter.getItem(position))
            connectToServer(server)
        }
        // Only taps on the serverMenuBtn child view open the popup menu.
        _adapter.addOnItemChildClickListener(R.id.serverMenuBtn) { _, v, position ->
            val server = requireNotNull(_adapter.getItem(position))
            showServerMenu(v, server)
        }

        binding.fileList.adapter = _adapter

        binding.fileList.addItemDecoration(
            MaterialDividerItemDecoration(this, MaterialDividerItemDecoration.VERTICAL).apply {
                // The divider colour is read from the current theme attribute, so it follows light
                // and dark themes.
                dividerColor = ThemeUtils.getThemeAttrColor(
                    this@SMBServerListActivity,
                    com.google.android.material.R.attr.colorSurfaceContainerHighest
                )
            }
        )

        // No "server_id" extra is passed, so SMBServerConfigActivity opens in create mode.
        binding.rightBottomFab.setOnClickListener {
            val intent = Intent(this, SMBServerConfigActivity::class.java)
            _configLauncher.launch(intent)
        }

        loadServers()
    }

    private fun loadServers() {
        val servers = _credentialStore.getAllServers()
        // With no servers, the list is hidden and the adapter is not given a new list.
        if (servers.isEmpty()) {
            binding.emptyStateContainer.visibility = View.VISIBLE
            binding.fileList.visibility = View.GONE
        } else {
            binding.emptyStateContainer.visibility = View.GONE
            binding.fileList.visibility = View.VISIBLE
            _adapter.submitList(servers)
        }
    }

    private fun connectToServer(server: SMBCredentialStore.SMBServerConfig) {
        val intent = Intent(this, SMBShareListActivity::class.java).apply {
            // Uses the same "server_id" key as the edit path, so both screens look up the store by
            // config id.
            putExtra("server_id", server.id)
        }
        startActivity(intent)
    }

    private fun showServerMenu(anchor: View, server: SMBCredentialStore.SMBServerConfig) {
        PopupMenu(this, anchor).apply {
            menuInflater.inflate(R.menu.smb_server_menu, menu)

            // Returns true for the two handled items and false otherwise, so unknown items fall
            // through.
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.action_edit -> {
                        // Passing the id puts SMBServerConfigActivity into edit mode for this
                        // entry.
                        val intent = Intent(this@SMBServerListActivity, SMBServerConfigActivity::class.java).apply {
                            putExtra("server_id", server.id)
                        }
                        _configLauncher.launch(intent)
                        true
                    }
                    R.id.action_delete -> {
                        confirmDelete(server)
                        true
                    }
                    else -> false
                }
            }

            show()
        }
    }

    private fun confirmDelete(server: SMBCredentialStore.SMBServerConfig) {
        // The dialog can't be cancelled by tapping outside it, and the store is changed only in
        // onConfirm, followed by a reload.
        DialogUtils.showConfirmDialog(
            context = this,
            title = server.name,
            message = ContextCompat.getString(this, R.string.smb_delete_confirmation),
            onConfirm = {
                _credentialStore.deleteServer(server.id)
                loadServers()
            },
            cancelable = false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}

package `is`.xyz.mpv.webdav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.ThemeUtils
import androidx.core.content.ContextCompat
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.google.android.material.divider.MaterialDividerItemDecoration
import `is`.xyz.mpv.R
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.CommonActivityListBinding
import `is`.xyz.mpv.databinding.ItemSmbServerBinding
import `is`.xyz.mpv.ui.bindServerBrowser
import `is`.xyz.mpv.utils.DialogUtils

/**
 * The saved WebDAV servers, the twin of SMBServerListActivity: a tap browses the server, the row
 * menu edits or deletes it, and the bottom button adds one.
 */
class WebDAVServerListActivity : BaseActivity<CommonActivityListBinding>() {

    private lateinit var _credentialStore: WebDAVCredentialStore

    private val _adapter = object : BaseQuickAdapter<WebDAVCredentialStore.ServerConfig, QuickViewHolder>() {
        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_smb_server, parent, false)
            return QuickViewHolder(view)
        }

        override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: WebDAVCredentialStore.ServerConfig?) {
            requireNotNull(item)
            val binding = ItemSmbServerBinding.bind(holder.itemView)
            binding.serverName.text = item.displayName
            binding.serverDetails.text = buildString {
                append(item.url)
                if (item.username.isNotEmpty()) {
                    append(" (")
                    append(item.username)
                    append(")")
                }
            }
        }
    }

    private val _configLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            loadServers()
        }
    }

    override val bindingGet: (LayoutInflater) -> CommonActivityListBinding
        get() = CommonActivityListBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.layoutToolBar.titleTextView.text = getString(R.string.webdav_title)
        binding.subtitleTextView.text = getString(R.string.home)
        binding.bindServerBrowser()

        _credentialStore = WebDAVCredentialStore(this)

        _adapter.setOnItemClickListener { _, _, position ->
            val server = requireNotNull(_adapter.getItem(position))
            connectToServer(server)
        }
        _adapter.addOnItemChildClickListener(R.id.serverMenuBtn) { _, v, position ->
            val server = requireNotNull(_adapter.getItem(position))
            showServerMenu(v, server)
        }

        binding.fileList.adapter = _adapter

        binding.fileList.addItemDecoration(
            MaterialDividerItemDecoration(this, MaterialDividerItemDecoration.VERTICAL).apply {
                dividerColor = ThemeUtils.getThemeAttrColor(
                    this@WebDAVServerListActivity,
                    com.google.android.material.R.attr.colorSurfaceContainerHighest
                )
            }
        )

        binding.rightBottomFab.setOnClickListener {
            _configLauncher.launch(Intent(this, WebDAVServerConfigActivity::class.java))
        }

        loadServers()
    }

    private fun loadServers() {
        val servers = _credentialStore.getAllServers()
        if (servers.isEmpty()) {
            binding.emptyStateContainer.visibility = View.VISIBLE
            binding.fileList.visibility = View.GONE
        } else {
            binding.emptyStateContainer.visibility = View.GONE
            binding.fileList.visibility = View.VISIBLE
            _adapter.submitList(servers)
        }
    }

    private fun connectToServer(server: WebDAVCredentialStore.ServerConfig) {
        val intent = Intent(this, WebDAVFileBrowserActivity::class.java).apply {
            putExtra("server_id", server.id)
            putExtra("server_name", server.displayName)
        }
        startActivity(intent)
    }

    private fun showServerMenu(anchor: View, server: WebDAVCredentialStore.ServerConfig) {
        PopupMenu(this, anchor).apply {
            menuInflater.inflate(R.menu.smb_server_menu, menu)

            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.action_edit -> {
                        val intent = Intent(this@WebDAVServerListActivity, WebDAVServerConfigActivity::class.java).apply {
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

    private fun confirmDelete(server: WebDAVCredentialStore.ServerConfig) {
        DialogUtils.showConfirmDialog(
            context = this,
            title = server.displayName,
            message = ContextCompat.getString(this, R.string.smb_delete_confirmation),
            onConfirm = {
                _credentialStore.deleteServer(server.id)
                loadServers()
            },
            cancelable = false
        )
    }
}

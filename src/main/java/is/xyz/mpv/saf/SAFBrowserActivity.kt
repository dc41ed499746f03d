/*
 * Lists the folder trees the user has granted this app access to through Android's Storage Access
 * Framework, and lets the user add, open or revoke them. Records live in the SAFManager singleton,
 * and loadPermissions reads them again on every resume and after each successful add or removal,
 * switching between the empty-state view and the list. The floating button opens the system folder
 * picker, and the chosen tree gets a persistable read/write grant before it is recorded. Tapping a
 * row opens SafFileBrowserActivity, and each row's menu button offers removal after a
 * confirmation.
 */
package `is`.xyz.mpv.saf

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.ThemeUtils

import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.google.android.material.divider.MaterialDividerItemDecoration

import `is`.xyz.mpv.R
import `is`.xyz.mpv.ToastUtils
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.CommonActivityListBinding
import `is`.xyz.mpv.databinding.ItemSmbServerBinding
import `is`.xyz.mpv.ui.bindAuthBrowser
import `is`.xyz.mpv.utils.DialogUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SAFBrowserActivity : BaseActivity<CommonActivityListBinding>() {

    private val _safManager = SAFManager.getInstance()

    /**
     * The adapter reuses the SMB server row layout: serverName shows the display name and
     * serverDetails shows the grant time.
     */
    private val _adapter = object : BaseQuickAdapter<SAFPermission, QuickViewHolder>() {
        override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: SAFPermission?) {
            requireNotNull(item)
            val binding = ItemSmbServerBinding.bind(holder.itemView)
            binding.serverName.text = item.displayName
            
            // A grant time above zero is formatted as year-month-day hour:minute in the default
            // locale; zero or less shows the date label followed by the unknown string.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val dateStr = if (item.grantDate > 0) {
                dateFormat.format(Date(item.grantDate))
            } else {
                "${context.getString(R.string.saf_permission_date)}: ${context.getString(R.string.unknown)}"
            }
            binding.serverDetails.text = dateStr
        }

        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_smb_server, parent, false)
            return QuickViewHolder(view)
        }
    }

    // Activity result launcher for document tree picker
    private lateinit var _documentTreeOpener: ActivityResultLauncher<Uri?>

    override val bindingGet: (LayoutInflater) -> CommonActivityListBinding get() {
        return CommonActivityListBinding::inflate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.bindAuthBrowser()
        binding.layoutToolBar.titleTextView.text = getString(R.string.saf_browser)
        binding.subtitleTextView.text = getString(R.string.home)
        binding.fileList.adapter = _adapter
        binding.fileList.addItemDecoration(MaterialDividerItemDecoration(this, MaterialDividerItemDecoration.VERTICAL).apply {
            // The divider takes its color from the theme's colorSurfaceContainerHighest attribute,
            // so it follows the active theme.
            dividerColor = ThemeUtils.getThemeAttrColor(this@SAFBrowserActivity, com.google.android.material.R.attr.colorSurfaceContainerHighest)
        })

        _adapter.setOnItemClickListener { _, _, pos ->
            val permission = requireNotNull(_adapter.getItem(pos))
            val intent = Intent(this@SAFBrowserActivity, SafFileBrowserActivity::class.java).apply {
                // The URI goes as a string under "uri" and the label under "name", so
                // SafFileBrowserActivity must read these exact keys.
                putExtra("uri", permission.uri.toString())
                putExtra("name", permission.displayName)
            }
            startActivity(intent)
        }

        _adapter.addOnItemChildClickListener(R.id.serverMenuBtn) { _, view, pos ->
            val permission = requireNotNull(_adapter.getItem(pos))
            // The menu is anchored to the tapped menu button.
            showPopupMenu(view, permission)
        }

        binding.rightBottomFab.setOnClickListener {
            openDocumentTree()
        }

        // Register activity result launcher
        _documentTreeOpener = registerForActivityResult(
            ActivityResultContracts.OpenDocumentTree()
        ) { uri ->
            uri?.let {
                // The grant is made persistable so access to the tree lasts beyond this session;
                // the picker callback delivers null when the user cancels, so nothing happens
                // then.
                contentResolver.takePersistableUriPermission(
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                // The list reloads only when SAFManager returns a record; a null result leaves the
                // shown list as it was.
                val permission = _safManager.addPermission(this, it)
                if (permission != null) {
                    loadPermissions()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up grants added or removed while another screen was in
        // front.
        loadPermissions()
    }

    private fun loadPermissions() {
        val permissions = _safManager.getAllPermissions(this)
        // On an empty result the adapter keeps its old items but the list is hidden behind the
        // empty-state view.
        if (permissions.isEmpty()) {
            binding.emptyStateContainer.visibility = View.VISIBLE
            binding.fileList.visibility = View.GONE
        } else {
            binding.emptyStateContainer.visibility = View.GONE
            binding.fileList.visibility = View.VISIBLE
            _adapter.submitList(permissions)
        }
    }

    private fun openDocumentTree() {
        try {
            // Passing null gives the picker no starting folder; this launcher must already be
            // registered, which onCreate does.
            _documentTreeOpener.launch(null)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast(getString(R.string.saf_no_app))
        }
    }

    private fun showPopupMenu(view: View, permission: SAFPermission) {
        val popup = PopupMenu(this, view)
        popup.menuInflater.inflate(R.menu.saf_permission_menu, popup.menu)
        
        // The listener returns true only for the remove item, so any other entry is left to
        // default handling.
        popup.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.action_remove_permission -> {
                    showRemovePermissionDialog(permission)
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    /**
     * The outcome of removePermission decides the toast, and the list refreshes only when removal
     * succeeded.
     */
    fun showRemovePermissionDialog(permission: SAFPermission) {
        DialogUtils.showConfirmDialog(
            context = this,
            title = getString(R.string.saf_remove_permission),
            message = getString(R.string.saf_remove_permission_message),
            onConfirm = {
                if (_safManager.removePermission(this, permission.uri)) {
                    ToastUtils.showToast(R.string.saf_permission_removed)
                    loadPermissions()
                } else {
                    ToastUtils.showToast(R.string.saf_permission_error)
                }
            },
            cancelable = false
        )
    }
}

/*
 * Builds the app's home screen as a grid of feature cards, each described by a Feature that
 * carries its icon, title, accent colour and click action. FeaturesAdapter turns that list into
 * cards, and the grid's span lookup widens the last card. A toolbar button opens a single-choice
 * theme dialog backed by ThemeManager. Typed URLs go through validate before PlayUtils plays them.
 * On destroy the shared streaming server is stopped unless background playback is still running.
 */
package `is`.xyz.mpv

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.ActivityMainBinding
import `is`.xyz.mpv.localvideo.VideoFolderBrowserActivity
import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.preferences.PreferenceActivity
import `is`.xyz.mpv.saf.SAFBrowserActivity
import `is`.xyz.mpv.smb.SMBServerListActivity
import `is`.xyz.mpv.smb.streaming.StreamingManager
import `is`.xyz.mpv.utils.DialogUtils
import `is`.xyz.mpv.utils.PlayUtils
import `is`.xyz.mpv.utils.ThemeManager
import `is`.xyz.mpv.webdav.WebDAVServerListActivity

class MainActivity : BaseActivity<ActivityMainBinding>() {

    /**
     * One card on the home grid; onClick runs when the card is tapped.
     */
    data class Feature(
        val iconRes: Int,
        val title: String,
        val accentColor: Int,
        val onClick: () -> Unit
    )

    inner class FeaturesAdapter(
        private val features: List<Feature>
    ) : RecyclerView.Adapter<FeaturesAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The cast requires item_feature's root view to be a MaterialCardView, otherwise
             * creating a holder throws ClassCastException.
             */
            private val card: MaterialCardView = view as MaterialCardView
            private val iconContainer: View = view.findViewById(R.id.iconContainer)
            private val icon: ImageView = view.findViewById(R.id.featureIcon)
            private val title: TextView = view.findViewById(R.id.featureTitle)

            fun bind(feature: Feature) {
                icon.setImageResource(feature.iconRes)
                title.text = feature.title
                icon.imageTintList = android.content.res.ColorStateList.valueOf(feature.accentColor)
                // Alpha 38 of 255 (about 15%) gives a faint wash of the accent behind the icon,
                // e.g. #1A73E8 becomes #261A73E8.
                val containerColor = ColorUtils.setAlphaComponent(feature.accentColor, 38)
                iconContainer.backgroundTintList = android.content.res.ColorStateList.valueOf(containerColor)
                // The listener is replaced on every bind, so a recycled holder never keeps the
                // previous card's action.
                card.setOnClickListener { feature.onClick() }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView attaches the view itself; passing the
            // parent still lets the XML layout params apply.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_feature, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(features[position])
        }

        override fun getItemCount() = features.size
    }

    private lateinit var adapter: FeaturesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.DevTheme_Main)
        super.onCreate(savedInstanceState)

        // A launcher tap on a task whose root is another activity finishes this extra copy at once
        // instead of stacking a second home screen.
        if (!isTaskRoot
                && intent.action == Intent.ACTION_MAIN
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            finish()
            // Returning here skips the grid and theme button setup for an activity that is already
            // finishing.
            return
        }

        Log.d("Activity", "MainActivity onCreate")

        setupFeaturesGrid()
        
        // Setup theme toggle button
        binding.themeToggle.setOnClickListener {
            showThemeSelectionDialog()
        }
    }

    private fun setupFeaturesGrid() {
        // List order is grid order; the last entry, settings, is the one the span lookup below
        // widens.
        val features = listOf(
            Feature(R.drawable.ic_link_48dp, getString(R.string.action_open_url), Color.parseColor("#1A73E8")) {
                // Text that passes validate is wrapped in a single FileInfo and played from index
                // 0; anything else only shows a toast.
                DialogUtils.showInputDialog(this, false, getString(R.string.action_open_url)) {
                    if (validate(it))
                        PlayUtils.play(this, arrayListOf(FileInfo("", -1L, it)), 0)
                    else ToastUtils.showToast(getString(R.string.uri_invalid_protocol))
                }
            },
            Feature(R.drawable.ic_history_black_48dp, getString(R.string.history_title), Color.parseColor("#FB8C00")) {
                startActivity(Intent(this, HistoryActivity::class.java))
            },
            Feature(R.drawable.ic_folder_shared_48dp, getString(R.string.saf_browser_title), Color.parseColor("#34A853")) {
                startActivity(Intent(this, SAFBrowserActivity::class.java))
            },
            Feature(R.drawable.ic_video_file_24dp, getString(R.string.action_local_videos), Color.parseColor("#00ACC1")) {
                startActivity(Intent(this, VideoFolderBrowserActivity::class.java))
            },
            Feature(R.drawable.ic_network_48dp, getString(R.string.action_network), Color.parseColor("#9334E6")) {
                startActivity(Intent(this, SMBServerListActivity::class.java))
            },
            Feature(R.drawable.ic_cloud_48dp, getString(R.string.webdav_title), Color.parseColor("#3949AB")) {
                startActivity(Intent(this, WebDAVServerListActivity::class.java))
            },
            Feature(R.drawable.ic_settings_black_48dp, getString(R.string.action_settings), Color.parseColor("#78909C")) {
                // While background playback runs, settings open only after the user confirms, and
                // the service is stopped before the preference screen starts; cancelable is passed
                // as false.
                if (BackgroundPlaybackService.isServiceRunning) {
                    DialogUtils.showConfirmDialog(this,
                        getString(R.string.settings_confirmation_title),
                        getString(R.string.settings_confirmation_message),
                        onConfirm = {
                            BackgroundPlaybackService.stopService(this)
                            startActivity(Intent(this, PreferenceActivity::class.java))
                        },
                        cancelable = false)
                } else {
                    startActivity(Intent(this, PreferenceActivity::class.java))
                }
            }
        )

        adapter = FeaturesAdapter(features)
        binding.featuresGrid.adapter = adapter

        // Make the last item span 2 columns
        val layoutManager = binding.featuresGrid.layoutManager as? GridLayoutManager
        // If the grid uses two columns, the seven cards fill three rows of two and the settings
        // card takes the whole fourth row; without a GridLayoutManager nothing is changed.
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (position == features.size - 1) 2 else 1
        }
    }
    
    private fun showThemeSelectionDialog() {
        // The stored mode is used as the checked index, so it must match the positions below:
        // light 0, dark 1, auto 2.
        val currentTheme = ThemeManager.getThemeMode(this)
        val themes = arrayOf(
            getString(R.string.theme_light),
            getString(R.string.theme_dark),
            getString(R.string.theme_auto)
        )
        
        val builder = AlertDialog.Builder(this, R.style.CustomDialogStyle)
        builder
            .setTitle(getString(R.string.theme_selection_title))
            .setSingleChoiceItems(themes, currentTheme) { dialog, which ->
                ThemeManager.setThemeMode(builder.context, which)
                // Dismissing on the first tap makes the list a one-step picker with no confirm
                // button.
                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun validate(text: String): Boolean {
        val uri = Uri.parse(text)
        if (!uri.isHierarchical || uri.isRelative)
            return false
        if (uri.host.isNullOrEmpty() && uri.path.isNullOrEmpty())
            return false
        return uri.scheme in Utils.PROTOCOLS
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("Activity", "MainActivity onDestroy")
        // This runs whenever this activity is destroyed, including the early finish above; the
        // shared streaming server is left running while the playback service may still stream.
        val streamingManager = StreamingManager.getInstance(this)
        if (!BackgroundPlaybackService.isServiceRunning) streamingManager.stopServer()
    }

    /**
     * Hands the base class the generated binding's inflate function, used to create binding.
     */
    override val bindingGet: (LayoutInflater) -> ActivityMainBinding
        get() = ActivityMainBinding::inflate

    /**
     * These lifecycle overrides, like the onCreate and onDestroy entries, only log state changes
     * under the "Activity" tag.
     */
    override fun onPause() {
        super.onPause()
        Log.d("Activity", "MainActivity onPause")
    }

    override fun onRestart() {
        super.onRestart()
        Log.d("Activity", "MainActivity onRestart")
    }

    override fun onResume() {
        super.onResume()
        Log.d("Activity", "MainActivity onResume")
    }

    override fun onStart() {
        super.onStart()
        Log.d("Activity", "MainActivity onStart")
    }

    override fun onStop() {
        super.onStop()
        Log.d("Activity", "MainActivity onStop")
    }
}

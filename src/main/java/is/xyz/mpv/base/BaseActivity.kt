/*
 * Common activity base that applies the stored theme colour, inflates a view binding supplied by
 * the subclass, and draws edge to edge, padding the root view by the system bar insets. Bar icons
 * are light or dark according to the night-mode setting, and subclasses can opt into hidden system
 * bars. The activity is a main-thread coroutine scope that is cancelled on destroy. It recreates
 * itself on resume when the theme colour has changed since creation, and as a mini-player host it
 * raises its root's bottom padding by the player's height.
 */
package `is`.xyz.mpv.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBinding

import `is`.xyz.mpv.R
import `is`.xyz.mpv.utils.ThemeManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity<VB: ViewBinding>: AppCompatActivity(), CoroutineScope by MainScope(), MiniPlayerHost {
    abstract val bindingGet : (LayoutInflater) -> VB
    lateinit var binding: VB

    open val fullScreen: Boolean = false

    private var originalPaddingBottom: Int = -1
    private var appliedThemeColor: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Apply the current theme color before creating the view
        appliedThemeColor = ThemeManager.getThemeColor(this)
        // Applied before inflation so the views built below pick up the theme colour; the value
        // saved above is what onResume compares against.
        ThemeManager.applyThemeColor(this)

        binding = bindingGet(layoutInflater)
        setContentView(binding.root)

        // Edge-to-edge support
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = lightStatusBar
        controller.isAppearanceLightNavigationBars = lightStatusBar

        if (this.fullScreen) {
            // Hide system bars
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }

        // With the decor no longer fitting system windows, content lies under the bars, and the
        // listener below supplies the padding instead.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyWindowInsets)
    }

    override fun onDestroy() {
        // Cancels every coroutine launched in this scope so none outlives the activity.
        cancel()
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after the content is set, and the safe call skips layouts that have no such button.
        findViewById<View>(R.id.toolbarBackBtn)?.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        // Check if theme color has changed since we last applied it
        val currentThemeColor = ThemeManager.getThemeColor(this)
        if (appliedThemeColor != -1 && appliedThemeColor != currentThemeColor) {
            recreate()
        }
    }

    open fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    override fun onMiniPlayerShown(playerHeight: Int, left: Int, top: Int, right: Int, bottom: Int) {
        // Store original padding on first call
        if (originalPaddingBottom == -1) originalPaddingBottom = binding.root.paddingBottom
        binding.root.setPadding(
            binding.root.paddingLeft,
            binding.root.paddingTop,
            binding.root.paddingRight,
            originalPaddingBottom + playerHeight
        )
    }

    override fun onMiniPlayerHidden() {
        // Restore original padding using stored value
        if (originalPaddingBottom != -1) {
            binding.root.setPadding(
                binding.root.paddingLeft,
                binding.root.paddingTop,
                binding.root.paddingRight,
                originalPaddingBottom
            )
            originalPaddingBottom = -1
        }
    }

    open val lightStatusBar
        get() = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
}

/*
 * Runs once per process before any activity opens: it publishes the application context for code
 * that has none at hand, then starts the process-wide helpers.
 */
package `is`.xyz.mpv

import android.app.Application
import android.content.Context
import `is`.xyz.mpv.utils.GlobalMiniPlayerManager
import `is`.xyz.mpv.utils.ThemeManager
import `is`.xyz.mpv.utils.ThumbnailGenerator

class MPVApp : Application() {
    companion object {
        /**
         * Set first thing in onCreate; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        // Process-wide set-up: the mini player follows every activity, thumbnails need a context,
        // and the saved light/dark mode applies before the first screen.
        GlobalMiniPlayerManager.init(this)
        ThumbnailGenerator.init(this)
        ThemeManager.applySavedTheme(this)
    }
}

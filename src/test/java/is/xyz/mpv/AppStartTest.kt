/*
 * Boots the app through its real entry points: the manifest's Application must be MPVApp, and the
 * launcher intent's component is turned into a class by reflection and run through the full
 * activity lifecycle. The visible view tree is then walked for its texts and drawn to a PNG.
 * Finally the home grid is checked for seven cards, a two-span last card, and every card label on
 * screen.
 */
package `is`.xyz.mpv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app the way Android does: the Application named by the manifest, then the activity of
 * its launcher intent. It prints the texts on the screen and writes a PNG of it to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStartTest {
    @Test
    fun startsAtTheHomeScreenWithSevenCards() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MPVApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() runs create through resume and makes the window visible, so views are measured
        // and laid out before they are read or drawn.
        val activity = Robolectric.buildActivity(type, launch).setup().get()

        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // A hidden or gone view ends the walk for its whole subtree.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        println("Screen texts: $texts")
        // The root has a size only because setup laid it out; createBitmap throws on a zero width
        // or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val grid = activity.findViewById<RecyclerView>(R.id.featuresGrid)
        assertEquals(7, grid.adapter!!.itemCount)
        val spans = (grid.layoutManager as GridLayoutManager).spanSizeLookup
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 2), (0 until 7).map { spans.getSpanSize(it) })
        for (id in listOf(R.string.action_open_url, R.string.history_title, R.string.saf_browser_title,
                R.string.action_local_videos, R.string.action_network, R.string.webdav_title, R.string.action_settings))
            // The label doubles as the failure message, so a missing card is named.
            assertTrue(activity.getString(id), activity.getString(id) in texts)
    }
}

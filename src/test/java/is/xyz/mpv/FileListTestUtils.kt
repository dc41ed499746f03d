/*
 * Helpers shared by the UI tests: waitUntil polls a condition while advancing the main looper,
 * texts and rows read what views show, and confirmDialog presses OK on the latest dialog.
 */
package `is`.xyz.mpv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Runs the main looper until cond holds: the lists load off the main thread. */
fun waitUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Each pass runs 20 ms of main-looper work, then sleeps 10 ms of real time so background
        // threads can post results; the 10 s limit is wall-clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** The visible texts of a view, depth first. */
fun View.texts(): List<String> = when {
    // A hidden view yields nothing, and a TextView always yields its text, even when blank.
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The shown rows of a list, each as its visible texts. */
fun RecyclerView.rows(): List<List<String>> = (0 until childCount).map { getChildAt(it).texts() }

/** Presses OK in the confirm dialog that is showing. */
fun confirmDialog() {
    val dialog = ShadowDialog.getLatestDialog()
    // Fails fast when no dialog is showing instead of clicking a stale one.
    check(dialog.isShowing) { "no dialog" }
    dialog.findViewById<View>(R.id.dialogPositiveBtn).performClick()
}

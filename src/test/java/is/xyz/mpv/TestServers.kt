/*
 * Starts real SMB (Samba's smbd) and WebDAV (rclone) servers as child processes on free loopback
 * ports, each over a fresh temp folder, and returns a Server that kills them and deletes that
 * folder. start returns only once the port accepts a TCP connection; if the process exits or 20 s
 * pass, it stops the server and fails with the server's log. NetUi gathers the UI steps the
 * network tests share: polling the main looper until a condition holds, reading and clicking list
 * rows, picking popup items and dialog buttons, fetching HTTP byte ranges, and clearing the
 * streaming singleton between tests.
 */
package `is`.xyz.mpv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.nio.file.Files

/**
 * The servers of the network tests on 127.0.0.1, each over its own temp folder "media" of a few
 * small files (a clip.mp4, b.mkv, sub/c.mp4).
 */
object TestServers {
    /**
     * The passdb user added to smbd is the OS account running the JVM.
     */
    val user: String = System.getProperty("user.name")
    /** '@' and ':' as real passwords may hold: SMB file URLs carry it unescaped. */
    const val PASSWORD = "pa@ss:w0rd"
    /**
     * Byte i is i * 7 mod 251, e.g. byte 40 is 280 - 251 = 29; the pattern repeats only every 251
     * bytes, so a byte range read at the wrong offset does not match.
     */
    val CLIP = ByteArray(5000) { (it * 7 % 251).toByte() }

    /**
     * port is the one the server listens on; dir is its temp folder, whose path appears among the
     * arguments of every process it started.
     */
    class Server(val port: Int, private val dir: File, private val process: Process) {
        /** Ends the server and every process it started (smbd's RPC helpers leave its tree), all named by dir. */
        fun stop() {
            // Collected before anything is destroyed, while the children still exist; processes
            // whose arguments can't be read count as not ours.
            val ours = ProcessHandle.allProcesses().filter { p ->
                p.info().arguments().map { args -> args.any { dir.path in it } }.orElse(false)
            }.toList()
            process.destroy()
            ours.forEach { it.destroy() }
            // Waits for the main process to exit before its folder is deleted.
            process.waitFor()
            dir.deleteRecursively()
        }
    }

    /**
     * Binding port 0 lets the OS pick a free loopback port, which is read and the socket closed at
     * once.
     */
    fun freePort(): Int = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }

    /** Samba's smbd with a passdb user (the user running the tests) and shares "media" and "hidden$". */
    fun startSmb(port: Int = freePort()): Server {
        val dir = newDir("smbd")
        val conf = File(dir, "smb.conf")
        // Samba's private, lock, state, cache, pid and ncalrpc folders all live inside dir.
        listOf("private", "lock", "state", "cache", "pid", "ncalrpc").forEach { File(dir, it).mkdir() }
        conf.writeText("[global]\nsmb ports = $port\ninterfaces = 127.0.0.1\nbind interfaces only = yes\n" +
            "private dir = $dir/private\nlock directory = $dir/lock\nstate directory = $dir/state\n" +
            "cache directory = $dir/cache\npid directory = $dir/pid\nncalrpc dir = $dir/ncalrpc\n" +
            "passdb backend = tdbsam\nload printers = no\ndisable spoolss = yes\nlog file = $dir/log\n" +
            "[media]\npath = $dir/media\nread only = yes\n[hidden$]\npath = $dir/media\n")
        // pdbedit -a adds the user to the tdbsam database the config names, and -t makes it read
        // the new password twice from stdin.
        val pdbedit = ProcessBuilder("pdbedit", "-s", conf.path, "-a", "-u", user, "-t").redirectErrorStream(true).start()
        pdbedit.outputStream.use { it.write("$PASSWORD\n$PASSWORD\n".toByteArray()) }
        // All output is read before waitFor, so a full pipe can't block pdbedit; the output is the
        // failure message if the exit code isn't 0.
        val out = pdbedit.inputStream.readBytes().decodeToString()
        assertEquals(out, 0, pdbedit.waitFor())
        // Not --no-process-group: on SIGTERM smbd signals its whole process group, which would then be this JVM's.
        return start(dir, port, "/usr/sbin/smbd", "-F", "-s", conf.path)
    }

    /** rclone's WebDAV server under /remote/dav (a two-segment base), with user "u" and PASSWORD. */
    fun startWebDav(): Server {
        val dir = newDir("webdav")
        val port = freePort()
        // --baseurl puts the files under /remote/dav, two path segments before the first file
        // name; the rclone config and cache stay inside dir.
        return start(dir, port, "rclone", "serve", "webdav", "--config", "$dir/rclone.conf", "--cache-dir", "$dir/cache",
            "--addr", "127.0.0.1:$port", "--baseurl", "/remote/dav", "--user", "u", "--pass", PASSWORD, "$dir/media")
    }

    private fun newDir(prefix: String): File {
        val dir = Files.createTempDirectory(prefix).toFile()
        File(dir, "media/sub").mkdirs()
        // a clip.mp4 has a space in its name and holds CLIP; b.mkv and sub/c.mp4 hold one
        // character each, the latter one folder down.
        File(dir, "media/a clip.mp4").writeBytes(CLIP)
        File(dir, "media/b.mkv").writeText("b")
        File(dir, "media/sub/c.mp4").writeText("c")
        return dir
    }

    private fun start(dir: File, port: Int, vararg command: String): Server {
        val log = File(dir, "server.out")
        // stdout and stderr go together to server.out, which is read back if the server fails to
        // start.
        val process = ProcessBuilder(*command).redirectErrorStream(true).redirectOutput(log).start()
        val server = Server(port, dir, process)
        // Tries for up to 20 s: each connect waits at most 200 ms and each failure sleeps 50 ms.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // A process that has exited will never listen, so the wait ends early.
            if (!process.isAlive) break
            try {
                // A successful connect proves the port is open; the socket is closed right away.
                Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) }
                return server
            } catch (e: Exception) {
                Thread.sleep(50)
            }
        }
        val output = log.readText()
        // stop deletes dir, so the log is read before it.
        server.stop()
        throw AssertionError("${command[0]} did not listen on $port: $output")
    }
}

/** The waits and clicks that the network tests share. */
object NetUi {
    /** Runs the main looper until check holds, while the app's background work goes on. */
    fun waitUntil(what: String, timeoutMs: Long = 20_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each pass drains the main looper, checks, and sleeps 20 ms so other threads can
            // progress; check runs at least once, and once more after the deadline before the wait
            // fails.
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun waitForToast(res: Int) {
        val text = RuntimeEnvironment.getApplication().getString(res)
        // Only the latest toast counts, so an older toast with the same text doesn't satisfy the
        // wait once another has followed.
        waitUntil("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }
    }

    /** The texts of the TextViews with this id in the shown rows of a list. */
    fun ViewGroup.texts(id: Int): List<String> {
        // Lays the list out at 1080x1920 px first so its rows exist as children; only rows that
        // fit in that area are read.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // Rows without a TextView of this id are skipped.
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** Clicks the row of a list whose view with this id shows text. */
    fun ViewGroup.clickRow(id: Int, text: String, child: Int = View.NO_ID) {
        // Called for its layout pass, so the rows exist before the search.
        texts(id)
        // first() throws if no row shows the text.
        val row = (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(id)?.text == text }
        (if (child == View.NO_ID) row else row.findViewById(child)).performClick()
    }

    /** Picks the item with this id from the popup menu on screen. */
    fun clickPopupItem(itemId: Int) {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // Depth-first search of the popup's views for the first ListView.
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val list = find(popup.contentView)!!
        // The position is found by the menu item's id, not its title.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == itemId }
        // A null view is passed; the list's item click listener still runs for that position and
        // id.
        list.performItemClick(null, position, list.adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses the positive button of the app's confirm dialog on screen. */
    fun confirmDialog() {
        // The button is found by the app's own id in the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogPositiveBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** GETs a byte range through the local streaming server: status, Content-Range and body. */
    fun readRange(url: String, range: String): Triple<Int, String?, ByteArray> {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.setRequestProperty("Range", range)
        try {
            // For status 400 and above the body is on the error stream; a null stream gives an
            // empty body.
            val body = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            return Triple(connection.responseCode, connection.getHeaderField("Content-Range"), body?.readBytes() ?: ByteArray(0))
        } finally {
            // disconnect runs in finally, so the connection is released even when reading fails.
            connection.disconnect()
        }
    }

    /**
     * Takes the next intent started from this activity, consuming it.
     */
    fun Activity.started() = shadowOf(this).nextStartedActivity

    /**
     * StreamingManager is a process-wide singleton holding the application context, while Robolectric
     * makes a new application for every test: stop its server and drop it after each test.
     */
    fun resetStreaming() {
        // The server is stopped first, since once the field is cleared this instance can no longer
        // be reached.
        `is`.xyz.mpv.smb.streaming.StreamingManager.getInstance(RuntimeEnvironment.getApplication()).stopServer()
        // Clears the static INSTANCE field by reflection, so the next getInstance builds a new one
        // with the next test's application.
        `is`.xyz.mpv.smb.streaming.StreamingManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
}

/*
 * Logging entry points whose bodies are empty, so calls record nothing.
 */
package `is`.xyz.mpv

object LogUtils {
    private const val enabledLog = false
    fun log(message: String, tag: String = "LogUtils", consoleOnly: Boolean = true) {
    }

    fun log2File(message: String) {
    }
}

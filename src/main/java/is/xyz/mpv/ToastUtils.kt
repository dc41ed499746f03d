/*
 * Shows short toasts from any thread by posting to the main looper, cancelling the previous toast
 * before each new one.
 */
package `is`.xyz.mpv

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

@SuppressLint("StaticFieldLeak")
object ToastUtils {
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Read and replaced only inside the posted blocks, so it is only touched on the main thread.
     */
    private var toast: Toast? = null

    fun showToast(@StringRes messageRes: Int) {
        uiHandler.post {
            toast?.cancel()
            toast = Toast.makeText(MPVApp.appContext, MPVApp.appContext.getString(messageRes), Toast.LENGTH_SHORT)
            toast?.show()
        }
    }

    fun showToast(message: String) {
        uiHandler.post {
            toast?.cancel()
            toast = Toast.makeText(MPVApp.appContext, message, Toast.LENGTH_SHORT)
            toast?.show()
        }
    }
}

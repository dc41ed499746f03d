/*
 * Listens for the command broadcast and hands the "command" extra to MPVLib.command as an argument
 * array. One receiver is held in the companion object. register does nothing while a receiver is
 * held, and unregister releases it with the context it is given. Register and unregister therefore
 * have to be called as a pair.
 */
package `is`.xyz.mpv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.core.content.ContextCompat

class MPVReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "mpv"
        private const val ACTION_MPV_COMMAND = "is.xyz.mpv.MPV_COMMAND"
        // Only senders holding this signature permission (apps signed with this app's key) reach the player.
        private const val PERMISSION_MPV_COMMAND = "is.xyz.mpv.permission.MPV_COMMAND"

        /**
         * Shared by all callers, so a second register from any context is skipped until unregister
         * clears this.
         */
        private var receiver: MPVReceiver? = null

        fun register(context: Context) {
            if (receiver == null) {
                receiver = MPVReceiver()
                val filter = IntentFilter(ACTION_MPV_COMMAND)
                ContextCompat.registerReceiver(context, receiver!!, filter, PERMISSION_MPV_COMMAND, null, ContextCompat.RECEIVER_EXPORTED)
                Log.v(TAG, "MPVReceiver registered")
            }
        }

        fun unregister(context: Context) {
            receiver?.let {
                context.unregisterReceiver(it)
                receiver = null
                Log.v(TAG, "MPVReceiver unregistered")
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent){
        intent.getStringExtra("command")?.let {
            Log.v(TAG, "Received command: $it")
            // Splits on every single space with no quoting, so "loadfile a b.mp4" becomes three
            // arguments and a doubled space yields an empty one.
            val commands = it.split(" ").toTypedArray()
            MPVLib.command(commands)
        }
    }
}

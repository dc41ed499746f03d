/*
 * Stand-in for Firebase crash reporting (firebase-crashlytics-ktx is not served here, and the app
 * never sets up the remote service): recorded exceptions are only written to the log.
 */
package com.google.firebase.crashlytics.ktx

import android.util.Log
import com.google.firebase.ktx.Firebase

class FirebaseCrashlytics internal constructor() {
    fun recordException(throwable: Throwable) {
        Log.e("Crashlytics", "Recorded exception", throwable)
    }
}

private val instance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics
    get() = instance

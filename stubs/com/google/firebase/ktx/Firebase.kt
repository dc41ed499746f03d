/*
 * Stand-in for the Firebase entry point (firebase-crashlytics-ktx is not served here, and the
 * app never sets up the remote service). Only what the app calls; see crashlytics/ktx.
 */
package com.google.firebase.ktx

object Firebase

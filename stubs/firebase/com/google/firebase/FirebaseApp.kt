/*
 * Stand-in for Firebase (com.google.firebase): the served client needs Google Play services on the
 * phone and Google's servers, which these machines lack. Only the members notify/Push.kt and
 * notify/PushService.kt call are here; the token comes from the options the app was started with.
 */
package com.google.firebase

import android.content.Context

/** The default app, started once per process with the options from the server's config. */
class FirebaseApp private constructor(val options: FirebaseOptions, val packageName: String) {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.toList() }

        fun initializeApp(context: Context, options: FirebaseOptions): FirebaseApp = synchronized(apps) {
            check(apps.isEmpty()) { "FirebaseApp [DEFAULT] already exists" }
            FirebaseApp(options, context.packageName).also { apps += it }
        }

        fun getInstance(): FirebaseApp = synchronized(apps) {
            apps.firstOrNull() ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process")
        }
    }
}

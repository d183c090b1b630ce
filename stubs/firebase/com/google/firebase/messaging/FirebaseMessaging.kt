/*
 * Stand-in for Firebase Cloud Messaging (see ../FirebaseApp.kt): hands out this install's
 * registration token, derived from the options the default app was started with.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.security.MessageDigest

class FirebaseMessaging private constructor() {
    /** Fails when no FirebaseApp was started, as the real client does. */
    val token: Task<String>
        get() = runCatching { FirebaseApp.getInstance() }.fold(
            onSuccess = { app ->
                val o = app.options
                val seed = listOf(o.projectId, o.gcmSenderId, o.applicationId, o.apiKey, app.packageName).joinToString(":")
                val digest = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray())
                Tasks.forResult("${o.gcmSenderId}:" + digest.joinToString("") { "%02x".format(it) }.take(40))
            },
            onFailure = { Tasks.forException(it as Exception) },
        )

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance(): FirebaseMessaging = instance
    }
}

/*
 * Stand-in for Firebase Cloud Messaging (see ../FirebaseApp.kt): the service a phone's push client
 * calls with a new token or a message.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}
    open fun onMessageReceived(message: RemoteMessage) {}
    override fun onBind(intent: Intent?): IBinder? = null
}

/* Stand-in for Firebase Cloud Messaging (see ../FirebaseApp.kt): one push message. */
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}

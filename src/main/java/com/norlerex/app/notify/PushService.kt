package com.norlerex.app.notify

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norlerex.app.data.Api
import com.norlerex.app.data.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Layanan FCM. Tiga event:
 *  - token baru → kirim ke API biar akun ikut ter-push
 *  - pesan masuk saat app di atas → kirim sinyal pushArrived
 *  - pesan masuk saat app tertutup → tampilkan notifikasi sendiri
 */
class PushService : FirebaseMessagingService() {

    /**
     * SupervisorJob keeps one failed registration from cancelling the scope for later tokens. IO
     * suits the network call.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        val session = Session.get(this)
        // Without a session token there is no account to link, so the new token is dropped.
        if (session.token == null) return
        scope.launch {
            // A failed registration leaves pushActive as it was.
            runCatching {
                Api.get(this@PushService).registerPush(token)
            }.onSuccess {
                // Token baru sudah di server: push aktif lagi.
                session.pushActive = true
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A missing or non-numeric notification_id becomes null.
        val notificationId = message.data["notification_id"]?.toLongOrNull()
        val notification = message.notification

        if (AppState.foreground) {
            // tryEmit never suspends the FCM callback, and its result is ignored.
            AppState.pushArrived.tryEmit(Unit)
            // Pesan tanpa notification_id tapi membawa notifikasi: tampilkan
            // sendiri dengan ID dari waktu sekarang.
            if (notificationId == null && notification != null) {
                // A millisecond timestamp gives each such message its own tray entry instead of
                // replacing one.
                Notifier.show(
                    this,
                    System.currentTimeMillis(),
                    notification.title.orEmpty(),
                    notification.body.orEmpty(),
                )
            }
            return
        }

        // ID = id notifikasi terdaftar bila ada, supaya notifikasi yang sama
        // menimpa satu catatan di tray.
        if (notification != null) {
            // In the background, messages without a notification payload show nothing.
            Notifier.show(
                this,
                notificationId ?: System.currentTimeMillis(),
                notification.title.orEmpty(),
                notification.body.orEmpty(),
            )
        }
    }
}

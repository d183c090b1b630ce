package com.norlerex.app.notify

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.norlerex.app.data.Api
import com.norlerex.app.data.Session
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Pendaftaran push FCM. Kredensial Firebase dibaca dari config API, Firebase
 * diinit lewat nilai TERSEBUT lalu token didaftarkan.
 *
 * Bila push tidak dinyalakan atau kredensialnya belum lengkap, fungsi ini
 * hanya diam. Panggilan dibungkus `runCatching`, jadi push yang tidak siap
 * tidak akan menjatuhkan pemanggilnya.
 */
object Push {

    /**
     * Tautkan token ke akun. Mengembalikan apakah push aktif.
     *
     * Kalau config tidak bisa dimuat, status terakhir yang tersimpan di sesi
     * yang dikembalikan.
     */
    suspend fun setup(context: Context): Boolean {
        val api = Api.get(context)
        val session = Session.get(context)

        // A config that cannot be loaded keeps the last stored state in the session rather than
        // resetting it to false.
        val push = runCatching { api.config().push }.getOrNull()
            ?: return session.pushActive
        // Diam-diam: push tidak dinyalakan atau kredensialnya belum lengkap.
        if (!push.enabled || push.apiKey == null || push.appId == null ||
            push.projectId == null || push.senderId == null
        ) {
            // Disabled push or any missing credential overwrites the stored state with false.
            session.pushActive = false
            return false
        }

        return runCatching {
            // The default FirebaseApp can only be initialized once per process, so an existing app
            // is reused. Credentials from a later config are ignored until the process restarts.
            if (FirebaseApp.getApps(context).isEmpty()) {
                val options = FirebaseOptions.Builder()
                    .setApiKey(push.apiKey)
                    .setApplicationId(push.appId)
                    .setProjectId(push.projectId)
                    .setGcmSenderId(push.senderId)
                    .build()

                FirebaseApp.initializeApp(context, options)
            }

            // Any failure here or in registerPush falls through to getOrElse and marks push
            // inactive.
            val token = FirebaseMessaging.getInstance().token.await()
            api.registerPush(token, session.sound)
            session.pushActive = true
            true
        }.getOrElse {
            // Firebase gagal diinit atau token gagal didaftarkan.
            session.pushActive = false
            false
        }
    }

    // Jembatan Task Firebase ke coroutine, biar tidak perlu then-chain.
    private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
        addOnSuccessListener { cont.resume(it) }
        // The task is already resolved when it fails, so the coroutine resumes only once.
        addOnFailureListener { cont.resumeWithException(it) }
    }
}

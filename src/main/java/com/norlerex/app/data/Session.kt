package com.norlerex.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.norlerex.app.BuildConfig
import com.norlerex.app.notify.Sounds

/**
 * Encrypted on-device storage: the session token, the API environment, and the push
 * watermark/active flag. EncryptedSharedPreferences keeps the secrets and config off disk
 * in plaintext; the master key lives in the Android Keystore.
 */
class Session private constructor(context: Context) {

    private val prefs: SharedPreferences = open(context)

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit { putString(KEY_TOKEN, value) }

    /** The API environment; "live" unless set. */
    var env: String
        get() = prefs.getString(KEY_ENV, "live") ?: "live"
        set(value) = prefs.edit { putString(KEY_ENV, value) }

    /**
     * Zero until a notification id is stored, and again after sign-out.
     */
    var lastNotificationId: Long
        get() = prefs.getLong(KEY_LAST_NOTIF, 0L)
        set(value) = prefs.edit { putLong(KEY_LAST_NOTIF, value) }

    var pushActive: Boolean
        get() = prefs.getBoolean(KEY_PUSH, false)
        set(value) = prefs.edit { putBoolean(KEY_PUSH, value) }

    /** The notification sound key the user picked (see notify.Sounds); "default" if unknown. */
    var sound: String
        get() = prefs.getString(KEY_SOUND, null)?.takeIf { key -> Sounds.all.any { it.key == key } } ?: "default"
        set(value) = prefs.edit { putString(KEY_SOUND, value) }

    /** The signed-in user's name. */
    var userName: String?
        get() = prefs.getString(KEY_NAME, null)
        set(value) = prefs.edit { putString(KEY_NAME, value) }

    /**
     * The server this build talks to: the stored URL, else the build's server. The setter stores a
     * trimmed value without a trailing slash.
     */
    var serverUrl: String
        get() = prefs.getString(KEY_SERVER, null) ?: BuildConfig.BASE_URL
        set(value) = prefs.edit { putString(KEY_SERVER, value.trim().trimEnd('/')) }

    /** Sign out wipes the token, the push watermark and flag, and the user name. */
    fun signOut() {
        // Env, sound and server URL are left in place, so those choices survive sign-out; one edit
        // applies all removals together.
        prefs.edit {
            remove(KEY_TOKEN)
            remove(KEY_LAST_NOTIF)
            remove(KEY_PUSH)
            remove(KEY_NAME)
        }
    }

    companion object {
        private const val FILE = "norlerex_secure"
        private const val KEY_TOKEN = "token"
        private const val KEY_ENV = "env"
        private const val KEY_LAST_NOTIF = "last_notification_id"
        private const val KEY_PUSH = "push_active"
        private const val KEY_SOUND = "notification_sound"
        private const val KEY_NAME = "user_name"
        private const val KEY_SERVER = "server_url"

        @Volatile private var instance: Session? = null

        /**
         * The volatile read skips the lock once an instance exists; the second check inside the
         * lock stops two threads building two instances.
         */
        fun get(context: Context): Session = instance ?: synchronized(this) {
            // Only the application context is kept, so the singleton never holds an Activity.
            instance ?: Session(context.applicationContext).also { instance = it }
        }

        private fun encrypted(context: Context): SharedPreferences {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            return EncryptedSharedPreferences.create(
                context,
                FILE,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }

        // If the backing file or Keystore key can't be used, EncryptedSharedPreferences throws.
        // Drop the stale file and start fresh rather than crash.
        private fun open(context: Context): SharedPreferences = try {
            encrypted(context)
        } catch (_: Exception) {
            // Deleting the file drops every stored value, token included, so the user ends up
            // signed out; if the second attempt also throws, the exception propagates.
            context.deleteSharedPreferences(FILE)
            encrypted(context)
        }
    }
}

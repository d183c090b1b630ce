package com.norlerex.app.notify

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager

/**
 * Pemutar suara notifikasi. Pemutar sebelumnya BERHENTI DULU sebelum yang
 * baru main, jadi hanya yang paling baru yang bunyi.
 */
object SoundPlayer {

    private var player: MediaPlayer? = null
    private val attributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()

    /** Putar sampel suara. Mengembalikan true bila pemutaran berhasil dimulai. */
    fun play(context: Context, sound: AppSound): Boolean {
        // The previous player is released before the new one is created, so only the newest sound
        // ever plays.
        stop()
        val new = runCatching {
            val res = sound.res
            if (res != null) {
                // create() mengembalikan pemutar yang sudah prepared.
                MediaPlayer.create(context.applicationContext, res, attributes, 0)
            } else {
                MediaPlayer().apply {
                    setAudioAttributes(attributes)
                    // A null resource means the device's default notification sound, prepared
                    // synchronously here.
                    setDataSource(context.applicationContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    prepare()
                }
            }
        }.getOrNull() ?: return false

        // Lepas sendiri begitu selesai.
        new.setOnCompletionListener {
            it.release()
            // A newer player may already be stored, so only a reference to this one is cleared.
            if (player === it) player = null
        }
        player = new
        // The player is stored before start, so a failed start is still released by the next
        // stop().
        return runCatching { new.start(); true }.getOrDefault(false)
    }

    fun stop() {
        player?.let {
            // stop() can throw in some player states. release() must run regardless.
            runCatching { it.stop() }
            it.release()
        }
        player = null
    }
}

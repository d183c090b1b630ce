package com.norlerex.app.notify

import com.norlerex.app.R

/**
 * Suara notifikasi yang bisa dipilih: suara bawaan aplikasi ditambah suara
 * notifikasi bawaan HP.
 */
object Sounds {

    /**
     * This key's entry has no resource, which makes SoundPlayer use the device's own notification
     * sound.
     */
    const val SYSTEM = "bawaan"
    const val DEFAULT = "default"

    /**
     * Keep the DEFAULT entry first. byKey falls back to all.first() for unknown or null keys.
     */
    val all: List<AppSound> = listOf(
        AppSound(DEFAULT, "Default", "Suara bawaan NorleRex", R.raw.snd_default),
        AppSound("sound1", "Sound 1", "Pilihan 1", R.raw.snd_sound1),
        AppSound("sound2", "Sound 2", "Pilihan 2", R.raw.snd_sound2),
        AppSound("sound3", "Sound 3", "Pilihan 3", R.raw.snd_sound3),
        AppSound("sound4", "Sound 4", "Pilihan 4, singkat", R.raw.snd_sound4),
        AppSound(SYSTEM, "Bawaan HP", "Suara notifikasi bawaan HP-mu", null),
    )

    /** Cari suara berdasarkan kunci. Kunci tak dikenal jatuh ke default, bukan bisu. */
    fun byKey(key: String?): AppSound =
        all.firstOrNull { it.key == key } ?: all.first()
}

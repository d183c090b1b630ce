package com.norlerex.app.ui

import androidx.compose.runtime.DisposableEffectResult

import com.norlerex.app.notify.SoundPlayer

/** Stops the sound player when the sound screen leaves composition. */
class SoundScreenOnDispose : DisposableEffectResult {
    /**
     * Runs when the sound screen leaves composition, so playback stops there too.
     */
    override fun dispose() = SoundPlayer.stop()
}

/*
 * Lists every entry of Sounds.all as a selectable row, marking the one whose key equals vm.sound.
 * Rows share the playFailed state through soundPreview.
 */
package com.norlerex.app.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.norlerex.app.notify.Sounds
import com.norlerex.app.ui.theme.StreadColors

internal class SoundListContent(
    private val colors: StreadColors,
    private val vm: AppViewModel,
    private val context: Context,
    private val playFailed: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        Sounds.all.forEachIndexed { i, sound ->
            if (i > 0) HorizontalDivider(color = colors.lineSoft)
            SoundRow(
                sound = sound, selected = vm.sound == sound.key,
                onSelect = { vm.selectSound(sound.key); soundPreview(context, playFailed, sound) },
                onPreview = { soundPreview(context, playFailed, sound) },
            )
        }
    }
}

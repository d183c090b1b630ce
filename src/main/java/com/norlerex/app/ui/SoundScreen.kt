package com.norlerex.app.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.notify.AppSound
import com.norlerex.app.notify.SoundPlayer
import com.norlerex.app.ui.components.Note
import com.norlerex.app.ui.components.SpCard
import com.norlerex.app.ui.theme.Sp

/** Pick the payment sound: the list with previews, then the sample notice and tips. */
@Composable
fun SoundScreen(vm: AppViewModel, onBack: () -> Unit) {
    val c = Sp.colors
    val context = LocalContext.current
    val playFailed = remember { mutableStateOf(false) }
    DisposableEffect(Unit) { SoundScreenOnDispose() }

    ScreenScaffold("Suara notifikasi", onBack) {
        if (playFailed.value) Note("Contoh suara tidak bisa diputar di HP ini.", bad = true)
        SpCard(padding = PaddingValues(0.dp)) { with(SoundListContent(c, vm, context, playFailed)) { Content() } }
        SpCard { SoundScreenContent(c, context)(this) }
    }
}

/** One sound: a tap selects it, "Putar" only plays it. */
@Composable
fun SoundRow(sound: AppSound, selected: Boolean, onSelect: () -> Unit, onPreview: () -> Unit) {
    val c = Sp.colors
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(start = 18.dp, end = 8.dp, top = 10.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioDot(selected)
        Column(Modifier.weight(1f)) {
            Text(sound.label, color = c.text, fontSize = 14.5.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
            Text(sound.description, color = c.dim, fontSize = 12.5.sp)
        }
        TextButton(onClick = onPreview) { Text("Putar", color = c.text) }
    }
}

/** Plays [sound]; [playFailed] tells the screen whether it could not start. */
fun soundPreview(context: Context, playFailed: MutableState<Boolean>, sound: AppSound) {
    playFailed.value = !SoundPlayer.play(context, sound)
}

/** The round mark of a single choice. */
@Composable
fun RadioDot(selected: Boolean) {
    val c = Sp.colors
    Box(
        Modifier.size(18.dp).clip(CircleShape).border(2.dp, if (selected) c.text else c.line, CircleShape)
            .padding(4.dp).clip(CircleShape).background(if (selected) c.text else c.bg),
    )
}

/*
 * Shows help for when the sample notification is silent: a heading, an explanation, three bulleted
 * tips and two full-width buttons. The primary button either posts a sample notification through
 * Notifier or opens the notification settings when Notifier.canPost returns false. The ghost
 * button opens the channel settings. Both actions use the context passed at construction, and
 * nothing here keeps state between taps.
 */
package com.norlerex.app.ui

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norlerex.app.notify.Notifier
import com.norlerex.app.ui.components.GhostButton
import com.norlerex.app.ui.components.PrimaryButton
import com.norlerex.app.ui.theme.StreadColors

/** Body slot: fallback guidance + test + channel settings buttons. */
internal class SoundScreenContent(
    private val colors: StreadColors,
    private val context: Context,
) {
    /**
     * Draws into the caller's column. The parameter only carries the slot's scope, and
     * nothing in the body reads it.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text("Tidak terdengar?", color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text("Contoh di atas ikut senyap kalau volume notifikasi HP mati. " +
            "Itu tandanya masalah ada di pengaturan HP, bukan di aplikasi:", color = colors.mute, fontSize = 13.5.sp)
        Spacer(Modifier.height(8.dp))
        // Each tip string becomes its own bulleted Text with 4dp bottom padding, so adding a tip
        // only needs a new list entry.
        listOf(
            "Naikkan volume dengan tombol volume, lalu ketuk ikon pengaturan " +
                "untuk volume notifikasi.",
            "Matikan mode senyap atau Jangan Ganggu.",
            "Pastikan saluran suara ini tidak disetel Senyap di pengaturan notifikasi HP.",
        ).forEach {
            Text("• $it", color = colors.mute, fontSize = 13.sp,
                modifier = Modifier.padding(bottom = 4.dp))
        }
        Spacer(Modifier.height(10.dp))
        PrimaryButton("Tampilkan contoh notifikasi", {
            // When canPost is false, the tap only opens settings and nothing is posted, so the
            // user has to tap again after changing the setting. The same id, 999_002, is passed on
            // every tap.
            if (!Notifier.canPost(context)) openNotificationSettings(context)
            else Notifier.show(context, 999_002, "Saldo masuk (contoh)",
                "+Rp10.000 dari STR-CONTOH. Begini bunyi notifikasi pembayaranmu.")
        }, Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        // This opens the channel settings directly, without the canPost check the primary button
        // makes.
        GhostButton("Buka pengaturan suara HP", {
            openChannelSettings(context)
        }, Modifier.fillMaxWidth())
    }
}

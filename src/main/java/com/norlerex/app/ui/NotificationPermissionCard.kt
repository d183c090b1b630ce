/*
 * Draws the body of a card warning that payment notifications are off, with a full-width button
 * that calls openNotificationSettings with the held context. Because it is a ColumnScope
 * extension, it has to be called inside a column's content, which is what
 * NotificationPermissionItem does inside SpCard.
 */
package com.norlerex.app.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.ui.components.PrimaryButton
import com.norlerex.app.ui.theme.Sp

internal class NotificationPermissionCard(private val context: Context) {
    @Composable
    fun ColumnScope.invoke() {
        // The title uses the theme's bad color to mark the disabled state; the 4 dp and 12 dp
        // spacers separate the title, explanation and button.
        Text("Notifikasi pembayaran mati", color = Sp.colors.bad, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text("Aktifkan supaya HP memberi tahu setiap saldo masuk, seperti notifikasi WhatsApp.", color = Sp.colors.mute, fontSize = 13.5.sp)
        Spacer(Modifier.height(12.dp))
        PrimaryButton("Aktifkan notifikasi", { openNotificationSettings(context) }, Modifier.fillMaxWidth())
    }
}

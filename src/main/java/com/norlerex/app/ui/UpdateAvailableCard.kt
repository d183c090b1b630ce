/*
 * Draws the body of an update prompt for a LatestApp: a bold title with the version name, at most
 * three release notes as bullets, and a full-width button that opens the app's url through an
 * ACTION_VIEW intent. It is a ColumnScope extension, so UpdateAvailableItem calls it inside
 * SpCard's content.
 */
package com.norlerex.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import com.norlerex.app.data.LatestApp
import com.norlerex.app.ui.components.PrimaryButton
import com.norlerex.app.ui.theme.Sp

internal class UpdateAvailableCard(private val app: LatestApp, private val context: Context) {
    @Composable
    fun ColumnScope.invoke() {
        Text("Versi baru ${app.versionName} tersedia", color = Sp.colors.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // Only the first three notes are kept, so ["A","B","C","D"] becomes "• A\n• B\n• C".
        val body = app.notes.take(3).joinToString("\n") { "• $it" }
        // Only an empty notes list joins to an empty string and shows the generic fallback text.
        Text(body.ifBlank { "Pasang versi terbaru untuk fitur dan perbaikan terbaru." }, color = Sp.colors.mute, fontSize = 13.5.sp)
        Spacer(Modifier.height(12.dp))
        PrimaryButton("Unduh pembaruan", { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.url))) }, Modifier.fillMaxWidth())
    }
}

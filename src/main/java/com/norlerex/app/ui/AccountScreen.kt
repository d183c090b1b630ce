/*
 * Builds the account screen as a single scrolling Compose column from state held by AppViewModel:
 * the loaded profile in vm.me, the session fallbacks, the chosen sound and whether push is active.
 * Profile-dependent pieces fall back to session values or empty text while vm.me is null. Settings
 * rows either switch the in-app screen through vm.screen or hand a web address to the system
 * browser through openPath, built from the profile web URL or the session server URL. Logout goes
 * through a confirmation dialog whose visibility is local remembered state, and only its confirm
 * button calls vm.logout.
 */
package com.norlerex.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.BuildConfig
import com.norlerex.app.notify.Sounds
import com.norlerex.app.ui.components.GhostButton
import com.norlerex.app.ui.components.Pill
import com.norlerex.app.ui.components.SpCard
import com.norlerex.app.ui.theme.Sp

/** Akun: identitas merchant, pengaturan, izin, info sistem, logout. */
@Composable
fun AccountScreen(vm: AppViewModel) {
    val colors = Sp.colors
    val context = LocalContext.current
    // Null until the profile is available, so every use below either null-checks it or supplies a
    // fallback.
    val me = vm.me
    // Tautan dibuka di web: URL web dari profil, atau URL server sesi bila kosong.
    val web = me?.webUrl?.takeIf(String::isNotBlank) ?: vm.session.serverUrl
    // Holds dialog visibility across recompositions only; remember does not keep it through a
    // configuration change, so the dialog closes on rotation.
    var showLogoutConfirm by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Kartu identitas
        SpCard(padding = PaddingValues(20.dp)) {
            // Falls back from profile name to session user name to an empty string, so the avatar
            // and title always have text to work with.
            val name = me?.name ?: vm.session.userName ?: ""
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(colors.bgAlt),
                    contentAlignment = Alignment.Center,
                ) {
                    // The avatar shows the first character uppercased, for example "budi" becomes
                    // "B"; an empty name gives an empty circle.
                    Text(
                        text = name.take(1).uppercase(),
                        color = colors.text,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.size(14.dp))
                // The weight makes this column take the width left after the avatar, which lets
                // the one-line name and email ellipsize instead of pushing the row wider.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = name,
                        color = colors.text,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = me?.email ?: "",
                        color = colors.mute,
                        fontSize = 13.5.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The verification and business pills need profile fields, so this block is skipped
            // entirely until vm.me is loaded.
            if (me != null) {
                Spacer(Modifier.height(14.dp))
                val verified = me.kycStatus == "verified"
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only "verified" gets the ok colour; "pending", "rejected" and any other
                    // value, including null, use the warn colour with their own label.
                    val (label, tone) = when (me.kycStatus) {
                        "verified" -> "Identitas terverifikasi" to colors.ok
                        "pending" -> "Identitas menunggu review" to colors.warn
                        "rejected" -> "Identitas ditolak" to colors.warn
                        else -> "Identitas belum diverifikasi" to colors.warn
                    }
                    // The pill background is the same tone at 14% opacity, so text and fill always
                    // match.
                    Pill(label, tone, tone.copy(alpha = 0.14f))
                    // The business pill appears only when a non-blank business name exists.
                    me.businessName?.takeIf(String::isNotBlank)?.let {
                        Pill(it, colors.mute, colors.lineSoft)
                    }
                }
            }
        }

        // Pengaturan
        SectionLabel("Pengaturan")
        SpCard(padding = PaddingValues(0.dp)) {
            // Shows the label of the sound looked up by the key stored in vm.sound.
            val soundName = Sounds.byKey(vm.sound).label
            // Unlike the rows below, this one navigates inside the app by setting vm.screen
            // instead of opening the browser.
            LinkRow("Suara notifikasi", soundName) { vm.screen = Screen.Sound }
            HorizontalDivider(color = colors.lineSoft)
            // The web rows all join the same base with a fixed path, so changing the base in web
            // changes every destination.
            LinkRow(
                "Rekening bank",
                "Tambah atau hapus rekening pencairan",
            ) { openPath(context, web, "/app/bank-accounts") }
            HorizontalDivider(color = colors.lineSoft)
            LinkRow(
                "Verifikasi identitas",
                "Wajib untuk menerima pembayaran live",
            ) { openPath(context, web, "/app/account") }
            HorizontalDivider(color = colors.lineSoft)
            LinkRow("Dashboard web", "API key, webhook, pengaturan biaya") {
                openPath(context, web, "/app")
            }
        }

        // Izin aplikasi
        SectionLabel("Izin aplikasi")
        // Push state is passed in so the card reflects the current value on each recomposition.
        PermissionCard(pushActive = vm.pushActive)

        // Tentang / info sistem
        SectionLabel("Tentang")
        SpCard(padding = PaddingValues(0.dp)) {
            InfoRow("Versi aplikasi", BuildConfig.VERSION_NAME)
            HorizontalDivider(color = colors.lineSoft)
            // Describes how payment alerts arrive: instantly when push is active, otherwise by
            // polling about every 15 minutes.
            InfoRow(
                "Notifikasi pembayaran",
                if (vm.pushActive) "Seketika (push)" else "Dicek tiap ±15 menit",
            )
        }

        Spacer(Modifier.height(4.dp))

        GhostButton(
            label = "Keluar",
            onClick = { showLogoutConfirm = true },
            modifier = Modifier.fillMaxWidth(),
            danger = true,
        )
        Text(
            text = "Pendaftaran, rekening bank, dan API key diatur di website.",
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            color = colors.dim,
            fontSize = 12.5.sp,
            textAlign = TextAlign.Center,
        )
    }

    // Placed after the Column so the dialog is composed on top of the screen when the flag is set.
    if (showLogoutConfirm) {
        // The confirm button clears the flag before calling vm.logout, so the dialog is gone even
        // if logout changes the screen; dismissing or cancelling only clears the flag.
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            confirmButton = {
                TextButton(onClick = { showLogoutConfirm = false; vm.logout() }) {
                    Text("Keluar", color = colors.bad, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutConfirm = false }) {
                    Text("Batal", color = colors.text)
                }
            },
            title = { Text("Keluar dari akun?") },
            text = { Text("Anda perlu masuk lagi untuk menerima notifikasi pembayaran.") },
            containerColor = colors.bg,
        )
    }
}

/** Buka halaman di web portal. */
private fun openPath(context: Context, base: String, path: String) {
    // The URL is plain string concatenation, for example base "example.id" with "/app" gives
    // "example.id/app", so a base ending in a slash yields a double slash.
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(base + path))
    )
}

/**
 * The small start and top padding align the label with the card edges and separate it from the
 * card above.
 */
@Composable
fun SectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 4.dp, top = 6.dp),
        color = Sp.colors.mute,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The label keeps its natural width; the value takes the rest, right-aligned and cut to one line
 * with an ellipsis.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    val colors = Sp.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = colors.text,
            fontSize = 14.5.sp,
        )
        Spacer(Modifier.size(12.dp))
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = colors.mute,
            fontSize = 14.sp,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * clickable is applied before padding, so the ripple and touch area cover the full padded row.
 */
@Composable
private fun LinkRow(title: String, subtitle: String, onClick: () -> Unit) {
    val colors = Sp.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight leaves just enough room at the end for the chevron.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = title,
                color = colors.text,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = subtitle,
                color = colors.dim,
                fontSize = 12.5.sp,
            )
        }
        // A trailing chevron that marks the row as tappable.
        Text(text = "›", color = colors.dim, fontSize = 22.sp)
    }
}

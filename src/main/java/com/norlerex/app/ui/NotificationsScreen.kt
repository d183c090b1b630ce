/*
 * Shows the user's notifications as one rounded card list loaded in pages of 30, and fetches them
 * again from the top whenever vm.dataVersion changes. The local load function and the LazyColumn
 * share remembered state: the item list, the loading and hasMore flags and an error message. A
 * first-page load replaces the list and marks everything up to the page's latestId as read. Later
 * pages are requested with the oldest loaded id as the cursor and are appended. Tapping a
 * paid-payment row hands its reference to the view model.
 */
package com.norlerex.app.ui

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norlerex.app.data.ApiException
import com.norlerex.app.data.NotificationItem
import com.norlerex.app.ui.components.GhostButton
import com.norlerex.app.ui.components.Note
import com.norlerex.app.ui.theme.Sp

import kotlinx.coroutines.launch

/**
 * Daftar notifikasi dengan paginasi (30 per halaman). Dimuat ulang setiap
 * `dataVersion` berubah; halaman pertama menandai semua notifikasi terbaca
 * lewat [AppViewModel.markAllRead].
 */
@Composable
fun NotificationsScreen(vm: AppViewModel) {
    val c = Sp.colors
    val scope = rememberCoroutineScope()
    // The list is cleared only when the first page succeeds, so older pages keep piling up until
    // the next refresh.
    val items = remember { mutableStateListOf<NotificationItem>() }
    // Starts as true so the empty-state card does not flash before the first request finishes.
    var loading by remember { mutableStateOf(true) }
    var hasMore by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // A null before means the newest page; otherwise before is the id of the oldest loaded item.
    // The coroutine runs in the composition scope, so it is cancelled when the screen leaves.
    fun load(before: Long?) {
        scope.launch {
            loading = true
            try {
                val page = vm.api.notifications(beforeId = before, limit = 30)
                // The clear happens only after the request succeeds, so a failed refresh leaves
                // the old rows on screen.
                if (before == null) {
                    items.clear()
                    // Membuka daftar = menandai semua dibaca.
                    vm.markAllRead(page.latestId)
                }
                items.addAll(page.items)
                // A full page is taken as a sign that more may exist. For example, 30 rows shows
                // the button and 12 hides it. If exactly 30 remain, one more request returns
                // nothing and then hides it.
                hasMore = page.items.size == 30
                error = null
            } catch (e: ApiException) {
                // Only ApiException is caught here. The finally block still resets loading when
                // any exception escapes.
                vm.handle(e) { error = it }
            } finally {
                loading = false
            }
        }
    }

    // Each new dataVersion restarts the effect and reloads from the first page.
    LaunchedEffect(vm.dataVersion) { load(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
    ) {
        error?.let { msg ->
            item { Note(msg, true); Spacer(Modifier.height(12.dp)) }
        }
        // The empty card needs both an empty list and a finished load. Its wording depends on
        // vm.pushActive.
        if (items.isEmpty() && !loading) {
            item {
                EmptyCard(
                    if (vm.pushActive) "Belum ada notifikasi. Setiap pembayaran masuk akan muncul di sini."
                    else "Belum ada notifikasi. Pembayaran masuk akan muncul di sini (dicek otomatis tiap ±15 menit saat aplikasi tertutup).",
                )
            }
        }

        // Ids must be unique across all loaded pages, because LazyColumn rejects duplicate keys.
        itemsIndexed(items, key = { _, n -> n.id }) { index, n ->
            val shape = RoundedCornerShape(
                topStart = if (index == 0) 18.dp else 0.dp,
                topEnd = if (index == 0) 18.dp else 0.dp,
                bottomStart = if (index == items.lastIndex) 18.dp else 0.dp,
                bottomEnd = if (index == items.lastIndex) 18.dp else 0.dp,
            )
            // Only the first row's top corners and the last row's bottom corners are rounded, so
            // the rows read as one card. A single row gets all four.
            Column(Modifier.clip(shape).background(c.bg)) {
                if (index > 0) HorizontalDivider(color = c.lineSoft)
                NotificationRow(
                    n = n,
                    onClick = {
                        if (n.kind == "payment.paid" && n.refId != null) {
                            // Only payment.paid rows with a refId navigate. The pair carries refId
                            // and env.
                            vm.openTx = n.refId to n.env
                        }
                    },
                )
            }
        }

        if (hasMore) {
            item {
                Spacer(Modifier.height(12.dp))
                // The button stays visible while loading, but it ignores taps until the current
                // request ends, which prevents duplicate pages.
                GhostButton(
                    if (loading) "Memuat…" else "Muat lebih lama",
                    onClick = {
                        if (!loading) load(items.lastOrNull()?.id)
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/** Satu baris notifikasi: ikon nada per jenis + judul/isi + waktu relatif; dot = belum dibaca. */
@Composable
private fun NotificationRow(n: NotificationItem, onClick: () -> Unit) {
    val c = Sp.colors
    // Success kinds use the ok tone, failure kinds use bad, and unknown kinds fall back to mute.
    val tone = when (n.kind) {
        "payment.paid", "bank.verified", "withdrawal.success" -> c.ok
        "withdrawal.failed", "bank.rejected" -> c.bad
        else -> c.mute
    }
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .padding(top = 2.dp)
                .size(34.dp)
                .clip(CircleShape)
                .background(tone.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) {
            // Neutral kinds also get a check mark; only the two failure kinds show "!".
            Text(if (n.kind == "withdrawal.failed" || n.kind == "bank.rejected") "!" else "✓", color = tone, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(n.title, color = c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // The unread dot reflects the read flag as delivered with the page.
                if (!n.read) Box(Modifier.size(8.dp).clip(CircleShape).background(c.bad))
            }
            Spacer(Modifier.height(2.dp))
            Text(n.body, color = c.mute, fontSize = 13.5.sp)
            Spacer(Modifier.height(4.dp))
            // In the light theme the timestamp uses a fixed grey instead of a theme color.
            Text(fmtRelative(n.createdAt), color = if (c.dark) c.dim else Color(0xFF8A8A8A), fontSize = 12.sp)
        }
    }
}

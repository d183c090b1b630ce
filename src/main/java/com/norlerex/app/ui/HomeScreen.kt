/*
 * Builds the home tab as a pull-to-refresh list driven by AppViewModel state: an optional error
 * note, a notification-permission banner and an update banner, then the balance, action buttons,
 * stats and a recent-transactions section. The summary is read once per composition and may be
 * null before the first load. The card helpers below handle a null Summary by showing 0 for each
 * figure, so the layout appears before any data arrives. The transactions section picks a spinner,
 * an empty state or a list from the same summary value.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.data.Summary
import com.norlerex.app.ui.components.GhostButton
import com.norlerex.app.ui.components.PrimaryButton
import com.norlerex.app.ui.components.SlantAmount
import com.norlerex.app.ui.components.SpCard
import com.norlerex.app.ui.theme.Sp

@Composable
fun HomeScreen(vm: AppViewModel) {
    // A null summary means nothing has loaded yet. That one value decides the loading card at the
    // end of the list.
    val s = vm.summary
    val perms = rememberPermissions()
    val ctx = LocalContext.current

    // Tarik turun untuk memuat ulang data.
    PullToRefreshBox(
        isRefreshing = vm.refreshing,
        onRefresh = { vm.refresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The error note is checked apart from s, so a previously loaded summary can still
            // render below it.
            vm.summaryError?.let { item { with(NoteItem(it)) { invoke() } } }
            // Banner izin notifikasi: hanya bila belum diizinkan.
            if (!perms.notifications) item { with(NotificationPermissionItem(ctx)) { invoke() } }
            // Banner update: hanya bila ada versi baru.
            vm.update?.let { u -> item { with(UpdateAvailableItem(u, ctx)) { invoke() } } }
            // The balance and stats rows are added even when s is null, so they show before the
            // first refresh completes.
            item { with(BalanceItem(s)) { invoke() } }
            // These buttons open the Create link and Withdraw screens over the tabs.
            item { with(ActionRowItem(vm)) { invoke() } }
            item { with(StatsRowItem(s)) { invoke() } }
            item { with(RecentTransactionsHeaderItem(vm)) { invoke() } }
            // This is a three-way choice. A null summary shows the spinner, and a summary with an
            // empty recent list shows the empty state. Only a summary with at least one recent
            // entry gets the transaction list.
            if (s == null) item { LoadingCard() }
            else if (s.recent.isEmpty()) item { HomeEmptyTransactionsItem(vm) }
            else item { HomeTransactionsItem(s, vm) }
        }
    }
}

@Composable
internal fun BalanceCard(s: Summary?) {
    val c = Sp.colors
    SpCard(padding = PaddingValues(20.dp)) {
        Text("Saldo tersedia", color = c.mute, fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        SlantAmount(rp(s?.balance?.available ?: 0),
            TextStyle(fontSize = 34.sp, letterSpacing = (-0.8).sp))
        Spacer(Modifier.height(18.dp))
        // Equal 1f weights split the row evenly between the pending and reserved tiles, whatever
        // their text length.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            MiniStat("Tertunda", rp(s?.balance?.pending ?: 0), Modifier.weight(1f))
            MiniStat("Diproses", rp(s?.balance?.reserved ?: 0), Modifier.weight(1f))
        }
    }
}

@Composable
private fun MiniStat(label: String, value: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, so the row's weight sizes the whole clipped,
    // padded tile.
    val c = Sp.colors
    // Label & nilai dibatasi satu baris.
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(c.bgAlt)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        Text(label, color = c.mute, fontSize = 13.sp, maxLines = 1)
        Spacer(Modifier.height(4.dp))
        // With maxLines = 1, a long formatted amount is cut off instead of making one tile taller
        // than its neighbour.
        Text(value, color = c.text, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            maxLines = 1)
    }
}

@Composable
internal fun ActionRow(onCreateLink: () -> Unit, onWithdraw: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both buttons share the width equally. Only the ghost button has its height fixed here,
        // at 50dp.
        PrimaryButton("Buat link", onCreateLink, Modifier.weight(1f))
        GhostButton("Cairkan", onWithdraw, Modifier.weight(1f).height(50.dp))
    }
}

@Composable
internal fun StatsRow(s: Summary?) {
    val c = Sp.colors
    // The volume card and the success card each take half the row.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        SpCard(Modifier.weight(1f)) {
            Text("Volume 30 hari", color = c.mute, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            Text(rp(s?.stats?.volume ?: 0), color = c.text, fontSize = 19.sp,
                fontWeight = FontWeight.Bold, maxLines = 1)
        }
        SpCard(Modifier.weight(1f)) {
            Text("Transaksi sukses", color = c.mute, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Top) {
                // The paid count is shown bold next to the dimmer total, for example 7 / 10. Both
                // fall back to 0 when the summary or stats are missing.
                Text("${s?.stats?.paid ?: 0}", color = c.text, fontSize = 19.sp,
                    fontWeight = FontWeight.Bold)
                // The 4dp top padding moves the smaller 14sp text down under Top alignment, next
                // to the 19sp figure.
                Text(" / ${s?.stats?.count ?: 0}", color = c.dim, fontSize = 14.sp,
                    modifier = Modifier.padding(top = 4.dp))
            }
        }
    }
}

@Composable
fun EmptyCard(text: String) {
    val c = Sp.colors
    // The text is centred across the full card width, with tall vertical padding for an
    // empty-state block.
    SpCard(padding = PaddingValues(horizontal = 20.dp, vertical = 32.dp)) {
        Text(text, color = c.mute, fontSize = 14.sp, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth())
    }
}

/** A list section's title with an action link on the right. */
@Composable
fun SectionHeader(title: String, action: String, onAction: () -> Unit) {
    val c = Sp.colors
    Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = c.text, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Because clickable comes before padding, the 4dp padding is part of the tap target.
        Text(action, color = c.mute, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickable(onClick = onAction).padding(4.dp))
    }
}

/** A card with a spinner while data loads. */
@Composable
fun LoadingCard() {
    SpCard(padding = PaddingValues(vertical = 28.dp)) {
        // The align(Alignment.CenterHorizontally) call compiles only in a ColumnScope, so SpCard's
        // content lambda must provide one.
        CircularProgressIndicator(Modifier.size(28.dp).align(Alignment.CenterHorizontally), color = Sp.colors.mute, strokeWidth = 3.dp)
    }
}

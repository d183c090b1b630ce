package com.norlerex.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.data.ApiException
import com.norlerex.app.data.TxDetail
import com.norlerex.app.data.TxItem
import com.norlerex.app.ui.components.StatusBadge
import com.norlerex.app.ui.theme.Sp
import com.norlerex.app.ui.theme.StreadColors
import kotlinx.coroutines.launch

/**
 * A null key sends no status filter, so "Semua" lists every status. The other keys are passed to
 * the API as they are.
 */
private val FILTERS: List<Pair<String?, String>> = listOf(
    null to "Semua",
    "PAID" to "Dibayar",
    "PENDING" to "Menunggu",
    "EXPIRED" to "Kedaluwarsa",
    "CANCELLED" to "Dibatalkan",
)

// ---------------- List ----------------

@Composable
fun TransactionsScreen(vm: AppViewModel) {
    val c = Sp.colors
    val scope = rememberCoroutineScope()
    // Only the filter survives a configuration change. The list and paging state start empty
    // again, and the LaunchedEffect below refills them from page 1.
    var filter by rememberSaveable { mutableStateOf<String?>(null) }
    val list = remember { mutableStateListOf<TxItem>() }
    var page by remember { mutableIntStateOf(1) }
    var pages by remember { mutableIntStateOf(1) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Page 1 replaces the list and later pages append to it. The clear waits until the response
    // arrives, so old rows stay visible while a refetch runs. A failed call keeps the current rows
    // and page, and only sets the error.
    fun load(next: Int) {
        scope.launch {
            loading = true
            try {
                val res = vm.api.transactions(vm.env, filter, next)
                if (next == 1) list.clear()
                list.addAll(res.items)
                // Both page and pages come from the server's reply, not from the requested number.
                // This keeps the "load more" check in step with the server.
                page = res.page
                pages = res.pages
                error = null
            } catch (e: ApiException) {
                vm.handle(e) { error = it }
            } finally {
                loading = false
            }
        }
    }

    // A change of environment, filter or dataVersion cancels any running first-page load and
    // restarts from page 1.
    LaunchedEffect(vm.env, filter, vm.dataVersion) { load(1) }

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            for ((key, label) in FILTERS) {
                val sel = filter == key
                Text(
                    label,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(if (sel) c.accent else c.bg)
                        .border(1.dp, if (sel) c.accent else c.line, CircleShape)
                        .clickable { filter = key }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                    color = if (sel) c.onAccent else c.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)
        ) {
            // The error banner sits above whatever rows are already loaded rather than replacing
            // them.
            error?.let { item { ErrorBanner(it) } }

            // This waits for loading to finish, so the empty message never shows during a fetch
            // that is still running.
            if (list.isEmpty() && !loading) {
                item {
                    Text(
                        "Belum ada transaksi pada mode ini.",
                        color = c.mute,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 30.dp).fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Item keys are transaction ids, so an id must not appear twice across pages.
            // LazyColumn rejects duplicate keys.
            itemsIndexed(list, key = { _, tx -> tx.id }) { idx, tx ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(top = if (idx == 0) 0.dp else 10.dp),
                ) {
                    TxRow(tx, showDivider = false) {
                        // The environment is captured at tap time, so the detail screen fetches
                        // from the same mode the row came from.
                        vm.nav.goTx(tx.id, vm.env)
                    }
                }
            }

            // The button is hidden once the last page has loaded. It also stays hidden when the
            // server reports pages ≤ page, for example 0 pages.
            if (page < pages) {
                item {
                    Button(
                        onClick = { load(page + 1) },
                        enabled = !loading,
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                        shape = Shapes.Full,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = c.bg, contentColor = c.text
                        ),
                        border = BorderStroke(1.dp, c.line)
                    ) { Text(if (loading) "Memuat…" else "Muat lebih banyak") }
                }
            }
        }
    }
}

@Composable
fun TxRow(tx: TxItem, showDivider: Boolean, onClick: () -> Unit) {
    val c = Sp.colors
    // When shown, the divider is drawn above the row, separating it from the previous one.
    if (showDivider) HorizontalDivider(color = c.lineSoft)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the invoice id only the width the amount column leaves, so a long id
        // ellipsizes instead of pushing the amount off screen.
        Column(Modifier.weight(1f)) {
            Text(
                tx.invoiceId,
                color = c.text, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(2.dp))
            Text(fmtDate(tx.createdAt), color = c.dim, fontSize = 12.sp, maxLines = 1)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(rp(tx.totalAmount), color = c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            StatusBadge(tx.status)
        }
    }
}

// ---------------- Detail ----------------

@Composable
fun TransactionDetailScreen(vm: AppViewModel, id: String, env: String, onBack: () -> Unit) {
    val c = Sp.colors
    val context = LocalContext.current
    var tx by remember { mutableStateOf<TxDetail?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var copied by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current

    // Changing id or env refetches. The screen has no retry, so after a failure only the error is
    // shown.
    LaunchedEffect(id, env) {
        try {
            tx = vm.api.transaction(id, env)
        } catch (e: ApiException) {
            vm.handle(e) { error = it }
        }
    }

    Column(Modifier.fillMaxSize().background(c.bgAlt)) {
        Row(
            modifier = Modifier.fillMaxWidth().background(c.bg)
                .statusBarsPadding().padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali", tint = c.text)
            }
            Text(
                tx?.invoiceId ?: "Transaksi",
                color = c.text, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
        HorizontalDivider(color = c.lineSoft)

        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            error?.let { item { ErrorBanner(it) } }
            // Inside let the last expression is Unit, never null. The run branch therefore runs
            // only while tx is still null.
            tx?.let { t ->
                item { DetailHeader(t, c, env) }
                item { DetailFields(t) }
                // PayAction requires a non-null payUrl, and only this check guarantees it.
                if (t.status == "PENDING" && t.payUrl != null) {
                    item {
                        PayAction(t, context, clipboard, copied, onCopied = { copied = true })
                    }
                }
            } ?: run {
                // The spinner is shown only while nothing has loaded and no error has arrived.
                if (error == null) item { LoadingItem() }
            }
        }
    }
}

@Composable
private fun DetailHeader(t: TxDetail, c: StreadColors, env: String) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(Shapes.Big)
            .background(c.bg, Shapes.Big)
            .border(1.dp, c.line, Shapes.Big)
            .padding(horizontal = 20.dp, vertical = 22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        StatusBadge(t.status)
        Spacer(Modifier.height(10.dp))
        Text(rp(t.totalAmount), color = c.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // The comparison is exact, so any other env value, including a different casing, shows no
        // sandbox notice.
        if (env == "sandbox") {
            Spacer(Modifier.height(10.dp))
            Text(
                "Transaksi sandbox · tidak ditagihkan",
                fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
                color = c.dangerText,
                modifier = Modifier.clip(Shapes.Full)
                    .background(c.danger, Shapes.Full)
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            )
        }
    }
}

@Composable
private fun DetailFields(t: TxDetail) {
    val c = Sp.colors
    val breakdown = t.breakdown
    Card(modifier = Modifier.fillMaxWidth()) {
        DetailRow("ID Invoice", t.invoiceId, monospace = true)
        // Without a breakdown, both the goods subtotal and the package-fee row are omitted.
        breakdown?.let {
            HorizontalDivider(color = c.lineSoft)
            DetailRow("Barang", rp(it.subtotal))
        }
        // Zero amounts are hidden. Only positive delivery, package and platform fees get a row.
        t.deliveryAmount.takeIf { it > 0 }?.let {
            HorizontalDivider(color = c.lineSoft)
            DetailRow("Pengiriman", rp(it))
        }
        breakdown?.packageFee?.takeIf { it > 0 }?.let {
            HorizontalDivider(color = c.lineSoft)
            DetailRow("Bungkus lebih aman", rp(it))
        }
        t.platformFee.takeIf { it > 0 }?.let {
            HorizontalDivider(color = c.lineSoft)
            DetailRow("Biaya layanan", rp(it))
        }
        HorizontalDivider(color = c.lineSoft)
        DetailRow("Total", rp(t.totalAmount), bold = true)

        // Settlement rows need both PAID status and a paidAt time. The fee and net amount are each
        // optional and share that one divider.
        if (t.status == "PAID" && t.paidAt != null) {
            HorizontalDivider(color = c.lineSoft)
            DetailRow("Dibayar", fmtDate(t.paidAt))
            t.fee?.let { f -> DetailRow("Biaya gateway", rp(f.totalFee)) }
            t.netAmount?.let { n -> DetailRow("Diterima bersih", rp(n), bold = true) }
        }
        HorizontalDivider(color = c.lineSoft)
        DetailRow("Dibuat", fmtDate(t.createdAt))
    }
}

@Composable
private fun PayAction(
    t: TxDetail,
    context: android.content.Context,
    clipboard: androidx.compose.ui.platform.ClipboardManager,
    copied: Boolean,
    onCopied: () -> Unit
) {
    val c = Sp.colors
    // This throws if payUrl is null. The caller's status and payUrl check is what prevents that.
    val url = t.payUrl!!
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(Shapes.Big)
            .background(c.bg, Shapes.Big)
            .border(1.dp, c.accent, Shapes.Big)
            .padding(16.dp)
    ) {
        Text(
            "MENUNGGU PEMBAYARAN",
            color = c.dim, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp,
        )
        Spacer(Modifier.height(8.dp))
        AccentButton("Bayar Sekarang", onClick = { openUrl(context, url) })
        Spacer(Modifier.height(8.dp))
        // The copied flag is owned by the detail screen and only ever set to true. Once copied,
        // the label stays "Tersalin!" for the life of that screen.
        OutlinedButton(
            onClick = {
                clipboard.setText(AnnotatedString(url))
                onCopied()
            },
            modifier = Modifier.fillMaxWidth(),
            shape = Shapes.Full,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = c.text),
            border = BorderStroke(1.dp, c.line)
        ) { Text(if (copied) "Tersalin!" else "Salin link pembayaran") }
        Spacer(Modifier.height(8.dp))
        Text(
            "Membuka halaman pembayaran aman EXAMPLEPAY.",
            color = c.dim, fontSize = 11.5.sp,
        )
    }
}

@Composable
private fun DetailRow(label: String, value: String, bold: Boolean = false, monospace: Boolean = false) {
    val c = Sp.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = c.mute, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(
            value,
            color = c.text,
            fontSize = if (monospace) 12.5.sp else 14.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            fontFamily = if (monospace) FontFamily.Monospace else null,
            textAlign = TextAlign.End
        )
    }
}

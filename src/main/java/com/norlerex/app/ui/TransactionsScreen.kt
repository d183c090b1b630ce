/*
 * Lists transactions with status filter chips and paged loading, and shows a single transaction's
 * detail. The list screen keeps its rows, page counters, loading flag and error in Compose state
 * and passes those holders to loadTransactions, which fills them from vm.api.transactions. A
 * change of env, filter or dataVersion reloads page 1, while the load-more item asks for later
 * pages in a scope keyed on the same values. The detail screen fetches one TxDetail by id and env
 * and shows an error note, the detail items or a loading card.
 */
package com.norlerex.app.ui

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Each pair is the status value sent to vm.api.transactions and the chip label, in chip order from
 * left to right; the null entry asks for every status.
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
    // Only the filter uses rememberSaveable, so it survives recreation; the rows and counters use
    // plain remember and are refetched from page 1 by the effect below.
    val filterState = rememberSaveable { mutableStateOf<String?>(null) }
    var filter by filterState
    // State holders rather than plain values are kept so loadTransactions can write them from its
    // coroutine after this composition has returned.
    val list = remember { mutableStateListOf<TxItem>() }
    // page is the last page the server reported and pages its total; both start at 1, so the
    // load-more item stays hidden until a response reports e.g. page 1 of 3.
    val pageState = remember { mutableIntStateOf(1) }
    val page by pageState
    val pagesState = remember { mutableIntStateOf(1) }
    val pages by pagesState
    val loadingState = remember { mutableStateOf(false) }
    val loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    // "Muat lebih banyak" runs here: a new scope for each environment, filter and dataVersion, so a
    // change of them cancels a running next-page load too.
    val scope = key(vm.env, filter, vm.dataVersion) { rememberCoroutineScope() }

    // A change of environment, filter or dataVersion cancels any running first-page load (it runs in
    // the effect's scope) and restarts from page 1.
    LaunchedEffect(vm.env, filter, vm.dataVersion) {
        // Passing the effect's own scope makes the load a child of the effect, so it is cancelled
        // along with it.
        loadTransactions(this, vm, list, loadingState, filterState, pageState, pagesState, errorState, 1)
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            for ((key, label) in FILTERS) {
                // Tapping the already selected chip assigns an equal value, which the default
                // structural-equality policy ignores, so no reload starts.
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
            // A failed load keeps the current rows, so the note appears above rows that are still
            // shown.
            error?.let { item { NoteItem(it)(this) } }

            // The empty message waits for loading to end, so a first load shows nothing rather
            // than "no transactions"; during a refetch the old rows stay until the response clears
            // them.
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
            // The row's tap reads the environment at tap time, so the detail screen fetches from
            // the same mode the row came from.
            items(list.size, key = ItemsIndexedKey({ _, tx -> tx.id }, list), contentType = ItemsIndexedContentType(list)) { i ->
                TransactionRowContent(list, list, c, vm)(this, i)
            }

            // The server's counters decide this: after page 2 of 2 the item is hidden, and a
            // response with pages below page hides it too.
            if (page < pages) {
                item { LoadMoreItem(scope, vm, filterState, loadingState, pageState, list, pagesState, errorState)(this) }
            }
        }
    }
}

/**
 * Draws one transaction line with the divider above it, so a caller can leave out the divider on
 * the first row.
 */
@Composable
fun TxRow(tx: TxItem, showDivider: Boolean, onClick: () -> Unit) {
    val c = Sp.colors
    if (showDivider) HorizontalDivider(color = c.lineSoft)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the invoice column only the width left after the amount and badge, so a
        // long invoice id is ellipsized instead of squeezing the right column.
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
    // A null tx with a null error means the fetch is still running, which shows the loading card.
    var tx by remember { mutableStateOf<TxDetail?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Held at screen level rather than inside the pay-link item, so the flag outlives that lazy
    // item's composition.
    val copied = remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current

    // A new id or env cancels the running fetch and starts another; tx and error are not reset, so
    // the previous detail or error stays visible until the new result arrives.
    LaunchedEffect(id, env) {
        try {
            tx = vm.api.transaction(id, env)
        } catch (e: ApiException) {
            // The error text reaches the screen only through this callback given to vm.handle.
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
            // Until the detail arrives the title falls back to a generic label.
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
            error?.let { item { TransactionNoteItem(it)(this) } }
            // The let block ends in an if without else, which evaluates to Unit, so the run branch
            // below runs only when tx is null.
            tx?.let { t ->
                item { TransactionStatusItem(t, c, env)(this) }
                item { TransactionBreakdownItem(t)(this) }
                // The pay-link actions need a payUrl, and only this check guarantees it.
                if (t.status == "PENDING" && t.payUrl != null) {
                    item { TransactionPayLinkItem(t, context, clipboard, copied)(this) }
                }
            } ?: run {
                // The loading card shows only when there is neither a detail nor an error.
                if (error == null) item { LoadingCard() }
            }
        }
    }
}

@Composable
internal fun DetailRow(label: String, value: String, strong: Boolean = false, mono: Boolean = false) {
    val c = Sp.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = c.mute, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(
            value,
            color = c.text,
            fontSize = if (mono) 12.5.sp else 14.sp,
            fontWeight = if (strong) FontWeight.Bold else FontWeight.Normal,
            fontFamily = if (mono) FontFamily.Monospace else null,
            textAlign = TextAlign.End
        )
    }
}

/**
 * Loads page [next] of the transactions for the env and the filter (null: every status). Page 1
 * replaces the list and later pages append to it. The clear waits until the response arrives, so
 * old rows stay visible while a refetch runs. A failed call keeps the current rows and page, and
 * only sets the error. A cancelled call changes nothing.
 */
internal fun loadTransactions(
    scope: CoroutineScope,
    vm: AppViewModel,
    list: SnapshotStateList<TxItem>,
    loading: MutableState<Boolean>,
    filter: MutableState<String?>,
    page: MutableIntState,
    pages: MutableIntState,
    error: MutableState<String?>,
    next: Int,
) {
    // The coroutine belongs to the caller's scope: the effect scope for page 1 and the keyed scope
    // for later pages, so either is cancelled when env, filter or dataVersion changes.
    scope.launch {
        loading.value = true
        try {
            // The filter is read when the call starts, so a load uses the filter that was active
            // when it was launched.
            val res = vm.api.transactions(vm.env, filter.value, next)
            // The clear runs only after a successful page-1 response. For example, after switching
            // from PAID to PENDING the PAID rows stay until the PENDING rows replace them.
            if (next == 1) list.clear()
            list.addAll(res.items)
            // page comes from the response rather than from next, so the server's numbering drives
            // the page < pages check on the list screen.
            page.intValue = res.page
            pages.intValue = res.pages
            error.value = null
        } catch (e: ApiException) {
            // Only ApiException is caught; a CancellationException passes through, and the finally
            // block below still runs.
            vm.handle(e) { error.value = it }
        } finally {
            // A cancelled load leaves the flag to the load that replaced it.
            if (isActive) loading.value = false
        }
    }
}

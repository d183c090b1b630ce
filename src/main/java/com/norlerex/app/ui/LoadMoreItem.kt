/*
 * Draws a spaced button at the end of a lazy transaction list that asks for the next page. The
 * shared state holders passed in are forwarded unchanged to loadTransactions. Both the label and
 * the click guard read loading, so taps while a load is in flight do nothing. How items, page,
 * pages and error change afterwards is decided by loadTransactions.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norlerex.app.data.TxItem
import com.norlerex.app.ui.components.GhostButton
import kotlinx.coroutines.CoroutineScope

internal class LoadMoreItem(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val filter: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val page: MutableIntState,
    private val items: SnapshotStateList<TxItem>,
    private val pages: MutableIntState,
    private val error: MutableState<String?>,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        Spacer(modifier = Modifier.height(12.dp))
        // Reading loading.value during composition subscribes to it, so the label swaps whenever
        // loading flips.
        val label = if (!loading.value) "Muat lebih banyak" else "Memuat…"
        GhostButton(
            label = label,
            onClick = {
                if (!loading.value) {
                    // The requested page is always one past the current one; for example, page
                    // holding 1 requests page 2.
                    loadTransactions(
                        scope,
                        vm,
                        items,
                        loading,
                        filter,
                        page,
                        pages,
                        error,
                        page.intValue + 1,
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/*
 * Draws the summary's recent transactions as rows inside one zero-padding card, in list order.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.norlerex.app.data.Summary
import com.norlerex.app.ui.components.SpCard

@Composable
fun LazyItemScope.HomeTransactionsItem(summary: Summary, vm: AppViewModel) {
    SpCard(padding = PaddingValues(0.dp)) {
        summary.recent.forEachIndexed { idx, tx ->
            val showDivider = idx > 0
            // Keyed on vm and tx, so the click lambda is rebuilt only when either one changes.
            val openTxItem = remember(vm, tx) {
                {
                    // vm.env is read at tap time, not when the lambda is remembered.
                    vm.openTx = tx.id to vm.env
                }
            }
            TxRow(
                tx,
                showDivider,
                openTxItem,
            )
        }
    }
}

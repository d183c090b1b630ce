/*
 * Shows the empty-transactions card, with a separate message when the view model's env is "test".
 */
package com.norlerex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.HomeEmptyTransactionsItem(vm: AppViewModel) {
    EmptyCard(
        if (vm.env == "test") "Belum ada transaksi test."
        else "Belum ada transaksi. Pembayaran pertama akan muncul di sini.",
    )
}

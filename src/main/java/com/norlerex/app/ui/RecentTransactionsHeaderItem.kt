/*
 * Section header for recent transactions whose "see all" action sets the view model's tab to 1.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RecentTransactionsHeaderItem(private val vm: AppViewModel) {
    @Composable
    fun LazyItemScope.invoke() {
        SectionHeader("Transaksi terbaru", "Lihat semua", { vm.tab = 1 })
    }
}

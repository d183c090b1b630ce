/*
 * Lazy-list item that passes the possibly null summary unchanged to BalanceCard, leaving null
 * handling to it.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.norlerex.app.data.Summary

internal class BalanceItem(private val summary: Summary?) {
    @Composable
    fun LazyItemScope.invoke() {
        BalanceCard(summary)
    }
}

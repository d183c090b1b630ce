/*
 * Wraps the transaction breakdown in an SpCard with 6 dp vertical padding, for use as a lazy-list
 * item. The card's content lambda builds a TransactionBreakdownColumn and invokes it, passing the
 * card's own receiver as the scope.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.norlerex.app.data.TxDetail
import com.norlerex.app.ui.components.SpCard

internal class TransactionBreakdownItem(
    private val detail: TxDetail,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
            SpCard(
                padding = PaddingValues(vertical = 6.dp),
                content = { TransactionBreakdownColumn(detail)(this) },
            )
    }
}

/*
 * Wraps the status headline in an SpCard with 20 dp padding on every side, for use in a lazy list.
 * Each time the content lambda runs, it builds a new TransactionStatusColumn from detail, colors
 * and env, and invokes it with the card's receiver.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.norlerex.app.data.TxDetail
import com.norlerex.app.ui.components.SpCard
import com.norlerex.app.ui.theme.StreadColors

internal class TransactionStatusItem(
    private val detail: TxDetail,
    private val colors: StreadColors,
    private val env: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
            SpCard(
                padding = PaddingValues(20.dp),
                content = { TransactionStatusColumn(detail, colors, env)(this) },
            )
    }
}

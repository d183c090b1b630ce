/*
 * Draws one transaction row of a lazy list as a slice of a rounded card: invoke takes the item at
 * index i, rounds its corners by position, paints the theme background and passes the item to
 * TxRow.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.norlerex.app.data.TxItem
import com.norlerex.app.ui.theme.StreadColors

internal class TransactionRowContent(
    private val items: List<TxItem>,
    private val itemsState: SnapshotStateList<TxItem>,
    private val colors: StreadColors,
    private val vm: AppViewModel,
) {
    /**
     * i must be a valid index into items, or the lookup throws; scope is not read.
     */
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
                val it = items[i]
                // With three rows, row 0 gets 18dp top corners, row 2 gets 18dp bottom corners and
                // row 1 stays square; clip comes before background so the fill follows that shape.
                Box(modifier = Modifier
                    .clip(RoundedCornerShape(topStart = if (i == 0) 18.dp else 0.dp, topEnd = if (i == 0) 18.dp else 0.dp,
                        bottomEnd = if (i == itemsState.lastIndex) 18.dp else 0.dp, bottomStart = if (i == itemsState.lastIndex) 18.dp else 0.dp))
                    .background(colors.bg)) {
                    // The divider sits above every row except the first. Tapping a row opens its
                    // detail.
                    TxRow(it, showDivider = i > 0, onClick = OpenTransactionAction(vm, it))
                }
            }
}

/*
 * Draws each withdrawal history entry as a row in list order, with a soft divider only between
 * neighbouring rows, so an empty history draws nothing.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import com.norlerex.app.data.WithdrawInfo
import com.norlerex.app.ui.theme.StreadColors

internal class WithdrawHistorySection(
    private val info: WithdrawInfo,
    private val c: StreadColors,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        info.history.forEachIndexed { i, h ->
            if (i > 0) HorizontalDivider(color = c.lineSoft)
            HistoryRow(h)
        }
    }
}

/*
 * Shows the withdrawable balance from the given WithdrawInfo in large slanted type, followed by
 * one line with the minimum withdrawal and the fee, all formatted by rp.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norlerex.app.data.WithdrawInfo
import com.norlerex.app.ui.components.SlantAmount
import com.norlerex.app.ui.theme.StreadColors

/** Body slot: shows the available balance + minimum/fee hint. */
internal class WithdrawAvailableContent(
    private val colors: StreadColors,
    private val info: WithdrawInfo,
) {
    /**
     * Draws into the caller's column. The scope parameter is not read.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text("Bisa dicairkan", color = colors.mute, fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        // Negative letter spacing tightens the 30sp figure.
        SlantAmount(rp(info.balance.available),
            TextStyle(fontSize = 30.sp, letterSpacing = (-0.6).sp))
        Spacer(Modifier.height(10.dp))
        // The minimum and fee come from info.rules and go through the same rp formatting as the
        // balance.
        Text("Minimal ${rp(info.rules.min)} · biaya ${rp(info.rules.fee)}",
            color = colors.mute, fontSize = 13.sp)
    }
}

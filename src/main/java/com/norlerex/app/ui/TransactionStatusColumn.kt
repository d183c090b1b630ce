/*
 * Draws the headline of a transaction: a row holding the status badge and an environment pill,
 * then the total amount in large bold text, then a subtitle line picked by status. All colors come
 * from the given StreadColors, and env appears in the pill exactly as passed.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norlerex.app.data.TxDetail
import com.norlerex.app.ui.components.Pill
import com.norlerex.app.ui.components.StatusBadge
import com.norlerex.app.ui.theme.StreadColors

internal class TransactionStatusColumn(
    private val detail: TxDetail,
    private val colors: StreadColors,
    private val env: String,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    StatusBadge(detail.status)
                    Pill(env, colors.mute, colors.lineSoft)
                }
                Spacer(Modifier.height(12.dp))
                // The headline figure is totalAmount, which the breakdown card lists as "Pembeli
                // bayar"; it is not netAmount.
                Text(
                    rp(detail.totalAmount),
                    fontSize = 36.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = colors.text,
                    letterSpacing = (-1).sp,
                )
                Spacer(Modifier.height(4.dp))
                // Only the exact strings "PAID" and "PENDING" get a dated sentence: PAID formats
                // paidAt and PENDING formats expiresAt. Any other status, for example "EXPIRED",
                // shows only statusLabel of that status.
                Text(
                    when (detail.status) {
                        "PAID" -> "Dibayar pembeli. Lunas ${fmtDate(detail.paidAt)}"
                        "PENDING" -> "Menunggu pembayaran sampai ${fmtDate(detail.expiresAt)}"
                        else -> statusLabel(detail.status)
                    },
                    fontSize = 14.sp,
                    color = colors.mute,
                )
    }
}

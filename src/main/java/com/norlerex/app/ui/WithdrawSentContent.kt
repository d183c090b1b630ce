/*
 * Confirms a submitted withdrawal. It shows the net amount from the returned item together with
 * the destination bank code and account number, then a full-width button that hands control back
 * through onBack.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norlerex.app.data.WithdrawalItem
import com.norlerex.app.ui.components.PrimaryButton
import com.norlerex.app.ui.theme.StreadColors

/** Body slot: withdrawal-sent confirmation + Selesai button. */
internal class WithdrawSentContent(
    private val colors: StreadColors,
    private val sent: WithdrawalItem,
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text("Pencairan diajukan", color = colors.ok, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // This uses sent.net, the amount stored on the returned item, rather than any amount the
        // user typed.
        Text("${rp(sent.net)} akan ditransfer ke ${sent.bank.bankCode} ${sent.bank.accountNo}. " +
            "Kamu dapat notifikasi setelah admin memproses.", color = colors.mute, fontSize = 14.sp)
        Spacer(Modifier.height(14.dp))
        // onBack is passed straight through, so leaving this view depends entirely on the caller's
        // callback.
        PrimaryButton("Selesai", onClick = onBack, modifier = Modifier.fillMaxWidth())
    }
}

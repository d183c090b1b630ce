/*
 * Renders the payment-link actions for a transaction detail: share through a chooser, copy to the
 * clipboard, and open in another app. All three use detail.payUrl, with null replaced by an empty
 * string. The copied state belongs to the caller. Setting it on copy changes the copy button's
 * label, and nothing here resets it.
 */
package com.norlerex.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.norlerex.app.data.TxDetail
import com.norlerex.app.ui.components.GhostButton
import com.norlerex.app.ui.components.PrimaryButton

internal class TransactionPayLinkItem(
    private val detail: TxDetail,
    private val context: Context,
    private val clipboard: ClipboardManager,
    private val copied: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // ── Actions: share + copy link + open ─────────────────────────────
        val payUrl = detail.payUrl.orEmpty()
        run {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The share message is built on each tap from the rp-formatted total, an optional
                // description suffix, and then payUrl on its own line.
                PrimaryButton(
                    label = "Bagikan link bayar",
                    onClick = {
                        val amountStr = rp(detail.totalAmount)
                        val descStr = detail.description.let {
                            // A null description adds nothing; otherwise it is appended after a
                            // fixed word, so a description of Kopi yields " untuk Kopi".
                            if (it != null) " untuk $it" else ""
                        }
                        val message = "Bayar $amountStr$descStr lewat QRIS:\n$payUrl"
                        val sendIntent = Intent(Intent.ACTION_SEND).apply {
                            // A plain-text type with EXTRA_TEXT lets any text-sharing app receive
                            // the message, and createChooser makes the user pick one.
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, message)
                        }
                        context.startActivity(Intent.createChooser(sendIntent, "Bagikan link bayar"))
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Because copied is read during composition, the label recomposes as soon as a
                // copy sets it to true.
                val label = if (copied.value) "Tersalin" else "Salin link"
                // Both buttons take weight 1, so they split the row width equally after the 10 dp
                // gap.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    GhostButton(
                        label = label,
                        onClick = {
                            clipboard.setText(AnnotatedString(payUrl))
                            copied.value = true
                        },
                        modifier = Modifier.weight(1.0f),
                    )
                    // ACTION_VIEW passes payUrl to whichever app handles the URI's scheme.
                    GhostButton(
                        label = "Buka",
                        onClick = {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(payUrl)
                                )
                            )
                        },
                        modifier = Modifier.weight(1.0f),
                    )
                }
            }
        }
    }
}

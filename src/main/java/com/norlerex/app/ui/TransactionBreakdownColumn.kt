/*
 * Lists a transaction's amounts, identifiers and timestamps as DetailRow calls, emitted into the
 * column of whichever caller invokes it. The unique code, description and settlement rows appear
 * only when those values are present.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.norlerex.app.data.TxDetail

internal class TransactionBreakdownColumn(
    private val detail: TxDetail,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
                DetailRow("Harga produk", rp(detail.amount))
                // The sign and the bearer label share one test: a feeBearer of exactly "customer"
                // gives "+" and "pembeli", and any other value gives "−" and "penjual".
                DetailRow(
                    "Biaya layanan",
                    "${if (detail.feeBearer == "customer") "+" else "−"}${rp(detail.fee)} (${
                        if (detail.feeBearer == "customer") "pembeli" else "penjual"
                    })",
                )
                // A unique code of zero or below gets no row.
                if (detail.uniqueCode > 0) {
                    DetailRow("Kode unik", "+${rp(detail.uniqueCode)}")
                }
                DetailRow("Pembeli bayar", rp(detail.totalAmount), strong = true)
                DetailRow("Masuk saldo", rp(detail.netAmount), strong = true)
                DetailRow("Invoice", detail.invoiceId, mono = true)
                DetailRow("Ref pesanan", detail.merchantRef ?: "–")
                detail.description?.let { DetailRow("Keterangan", it) }
                DetailRow("Dibuat", fmtDate(detail.createdAt))
                if (detail.settledAt != null) {
                    DetailRow("Settlement", fmtDate(detail.settledAt))
                }
    }
}

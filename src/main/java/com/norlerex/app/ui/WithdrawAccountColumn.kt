/*
 * Lists the withdrawal target accounts as selectable choices and says how many other accounts are
 * still pending. The selection lives in the caller's bankId state, and tapping a choice writes
 * that account's id into it.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.data.BankAccount
import com.norlerex.app.ui.theme.StreadColors

@Composable
internal fun ColumnScope.WithdrawAccountColumn(
    usable: List<BankAccount>,
    waiting: List<BankAccount>,
    c: StreadColors,
    bankId: MutableState<String>,
) {
    FieldTitle("Ke rekening")
    Spacer(Modifier.height(6.dp))
    // Only usable accounts are offered, and a choice is marked selected when its id equals the
    // current bankId value.
    usable.forEach { bankAccount ->
        BankChoice(bankAccount, bankAccount.id == bankId.value) { bankId.value = bankAccount.id }
    }
    // Waiting accounts are only counted, never offered, and with none waiting no note is drawn.
    if (waiting.isNotEmpty()) {
        Text(
            text = "${waiting.size} rekening lain masih diperiksa admin.",
            modifier = Modifier.padding(top = 6.dp),
            color = c.dim,
            fontSize = 12.5.sp,
        )
    }
}

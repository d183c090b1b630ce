/*
 * Builds the amount part of a withdrawal form: a numeric field, three shortcut chips and a preview
 * of the payout. The typed text lives in the caller's amount state, while value is an
 * already-parsed amount the caller supplies, which drives the preview and the Semua highlight.
 * Every edit and chip tap clears error, but field error styling and the red message follow hint
 * alone.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.data.WithdrawInfo
import com.norlerex.app.ui.components.ChoiceChip
import com.norlerex.app.ui.components.SpTextField
import com.norlerex.app.ui.components.ThousandsTransformation
import com.norlerex.app.ui.theme.StreadColors

@Composable
internal fun ColumnScope.WithdrawAmountColumn(
    hint: String?,
    amount: MutableState<String>,
    c: StreadColors,
    error: MutableState<String?>,
    info: WithdrawInfo,
    value: Long,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        FieldTitle("Nominal", Modifier.weight(1f))
    }
    Spacer(Modifier.height(8.dp))
    // Each change stores digits() of the new text, and ThousandsTransformation alters only how
    // that stored text is displayed.
    SpTextField(
        value = amount.value,
        onValueChange = { new ->
            amount.value = new.digits()
            error.value = null
        },
        label = "",
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        visualTransformation = ThousandsTransformation(),
        isError = hint != null,
        placeholder = "0",
        textStyle = AmountStyle,
        prefix = "Rp ",
    )
    if (hint != null) {
        Spacer(Modifier.height(6.dp))
        Text(text = hint, color = c.bad, fontSize = 13.sp)
    }
    Spacer(Modifier.height(10.dp))
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Shortcuts use integer division of the available balance, so with 10,003 available, 25%
        // sets 2500 and 50% sets 5001.
        ChoiceChip(
            text = "25%",
            onClick = {
                amount.value = (info.balance.available / 4).toString()
                error.value = null
            },
            modifier = Modifier.weight(1f),
        )
        ChoiceChip(
            text = "50%",
            onClick = {
                amount.value = (info.balance.available / 2).toString()
                error.value = null
            },
            modifier = Modifier.weight(1f),
        )
        // Highlighted only when the supplied value equals the whole available balance, whether it
        // was set here or typed.
        ChoiceChip(
            text = "Semua",
            onClick = {
                amount.value = info.balance.available.toString()
                error.value = null
            },
            modifier = Modifier.weight(1f),
            // Not when the balance is zero.
            selected = info.balance.available > 0 && value == info.balance.available,
        )
    }
    Spacer(Modifier.height(14.dp))
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(c.bgAlt)
                .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        // A zero or negative value shows a dash.
        PreviewRow("Dicairkan", if (value > 0) rp(value) else "–")
        PreviewRow("Biaya pencairan", "−${rp(info.rules.fee)}")
        // Shown only when value exceeds the fee, so value 50,000 with fee 6,500 gives 43,500, and
        // a value at or below the fee gives a dash.
        PreviewRow(
            label = "Diterima di rekening",
            value = if (value > info.rules.fee) rp(value - info.rules.fee) else "–",
            emphasized = true,
        )
    }
}

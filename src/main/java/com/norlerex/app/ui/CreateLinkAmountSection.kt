/*
 * Builds the price-entry part of the create-link form, reading and writing the shared amount and
 * error states that the submit step also receives. Typed input and the preset chips both write a
 * plain number string into amount and clear error, so the text field and chip highlighting always
 * reflect the same value.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.norlerex.app.ui.components.ChoiceChip
import com.norlerex.app.ui.components.SpTextField
import com.norlerex.app.ui.components.ThousandsTransformation

internal class CreateLinkAmountSection(
    private val amount: MutableState<String>,
    private val error: MutableState<String?>,
) {
    @Composable
    fun ColumnScope.Content(

    ) {
        FieldTitle("Harga produk")
        Spacer(Modifier.height(8.dp))
        // The field holds the raw string, and ThousandsTransformation only changes what is
        // displayed. Each edit passes through digits() and wipes any earlier validation message.
        SpTextField(
            amount.value,
            { amount.value = it.digits(); error.value = null },
            "",
            placeholder = "0",
            textStyle = AmountStyle,
            prefix = "Rp ",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            visualTransformation = ThousandsTransformation(),
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each chip stores v.toString(), such as "25000", and is highlighted only on an exact
            // string match. Typing 25000 lights that chip, while "025000" does not. weight(1f)
            // gives the four chips equal widths.
            listOf(10_000L, 25_000L, 50_000L, 100_000L).forEach { v ->
                val label = rp(v).removePrefix("Rp")
                ChoiceChip(label,
                    { amount.value = v.toString(); error.value = null }, Modifier.weight(1f), selected = amount.value == v.toString())
            }
        }
    }
}

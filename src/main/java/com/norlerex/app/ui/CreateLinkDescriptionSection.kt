/*
 * Renders the optional description field with a live length counter and a hint about what buyers
 * see. It writes the shared description state and clears the shared error on every edit.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.ui.components.SpTextField
import com.norlerex.app.ui.theme.StreadColors

internal class CreateLinkDescriptionSection(
    private val description: MutableState<String>,
    private val error: MutableState<String?>,
    private val colors: StreadColors,
) {
    @Composable
    fun ColumnScope.Content(

    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            FieldTitle("Keterangan (opsional)", Modifier.weight(1f))
            // The counter reads the same state the field writes, so 37 typed characters show
            // "37/100".
            Text("${description.value.length}/100", color = colors.dim, fontSize = 12.5.sp)
        }
        Spacer(Modifier.height(8.dp))
        SpTextField(
            description.value,
            { description.value = it.take(100); error.value = null },
            "",
            placeholder = "Mis. Kaos hitam ukuran L",
            singleLine = false, minLines = 2,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Tanpa link atau nomor telepon. Pembeli melihat ini di halaman bayar.",
            color = colors.dim, fontSize = 12.5.sp,
        )
    }
}

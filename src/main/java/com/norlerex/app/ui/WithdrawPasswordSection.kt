/*
 * Renders the account-password field of a withdrawal form on state the caller owns, so the caller
 * reads the typed password and sets any error message. Each edit also clears that error, which
 * hides an old message as soon as the user types again.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norlerex.app.ui.components.SpTextField
import com.norlerex.app.ui.theme.StreadColors

internal class WithdrawPasswordSection(
    private val passwordState: MutableState<String>,
    private val c: StreadColors,
    private val errorState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        var password by passwordState
        var error by errorState
        // Keyed on passwordState, the same handler instance is kept across recompositions until a
        // different state object is passed in.
        val onPasswordChanged = remember(passwordState) {
            { s: String ->
                password = s
                error = null
            }
        }
        SpTextField(
            value = password,
            onValueChange = onPasswordChanged,
            label = "Password akun",
            password = true,
        )
        Spacer(Modifier.height(6.dp))
        Text("Dimasukkan untuk memastikan ini benar-benar kamu.", color = c.dim, fontSize = 12.5.sp)
    }
}

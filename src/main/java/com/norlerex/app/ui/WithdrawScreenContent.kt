/*
 * Renders an optional error note and the withdraw button. On click, it checks the chosen account,
 * the minimum and the password before calling the view model's withdraw. All inputs and outcomes
 * live in state holders owned by the caller: errorState feeds the note and sendingState is set
 * around the request. On success, doneState receives the returned item, amountState is cleared and
 * reloadState is incremented.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norlerex.app.data.WithdrawInfo
import com.norlerex.app.data.WithdrawalItem
import com.norlerex.app.ui.components.Note
import com.norlerex.app.ui.components.PrimaryButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Body slot: optional error note + the Cairkan button. */
internal class WithdrawScreenContent(
    private val value: Long,
    private val info: WithdrawInfo?,
    private val bankIdState: MutableState<String>,
    private val minimum: String,
    private val passwordState: MutableState<String>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val env: String,
    private val amountState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val sendingState: MutableState<Boolean>,
    private val doneState: MutableState<WithdrawalItem?>,
    private val reloadState: MutableIntState,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        errorState.value?.let { Note(it, bad = true); Spacer(Modifier.height(10.dp)) }
        // The amount appears in the label only when it exceeds the fee, and a missing info or
        // rules counts as a fee of 0. With a fee of 5000, a value of 3000 shows just "Cairkan".
        PrimaryButton(
            label = if (value > (info?.rules?.fee ?: 0)) "Cairkan ${rp(value)}" else "Cairkan",
            onClick = {
                val bank = info?.accounts?.firstOrNull { it.id == bankIdState.value }
                scope.launch {
                    // A stale message is cleared first. The checks then run in order, and the
                    // first one that fails sets its message and ends the coroutine before any
                    // request is made.
                    errorState.value = null
                    // The account was looked up by id in info.accounts when the button was tapped,
                    // and a null info gives null here too.
                    if (bank == null) { errorState.value = "Pilih rekening tujuan."; return@launch }
                    // The minimum is parsed from text. One that is empty or not numeric counts
                    // as 0, so any value passes. With minimum "50000", a value of 20000 is
                    // rejected.
                    if (value < (minimum.toLongOrNull() ?: 0L)) { errorState.value = "Nominal di bawah minimal penarikan."; return@launch }
                    if (passwordState.value.isEmpty()) { errorState.value = "Masukkan kata sandi."; return@launch }
                    // sendingState is set only after every check passes, so a rejected tap never
                    // toggles it.
                    sendingState.value = true
                    // On success, incrementing reloadState lets observers of the counter refetch.
                    // On failure, the exception message is shown, falling back to a fixed text
                    // when it is null.
                    vm.withdraw(env, bank.id, value, passwordState.value)
                        .onSuccess { doneState.value = it; amountState.value = ""; reloadState.intValue++ }
                        .onFailure { errorState.value = it.message ?: "Pencairan gagal." }
                    sendingState.value = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            sendingState.value,
        )
    }
}

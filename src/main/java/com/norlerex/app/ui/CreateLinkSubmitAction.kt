/*
 * Implementing () -> Unit lets this object be passed wherever a plain click callback is expected.
 * Each invoke forwards the same captured states to createLinkSubmit.
 */
package com.norlerex.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Runs the create-link submit with the captured screen state. */
internal class CreateLinkSubmitAction(
    private val scope: CoroutineScope,
    private val amount: MutableState<String>,
    private val error: MutableState<String?>,
    private val vm: AppViewModel,
    private val env: String,
    private val sending: MutableState<Boolean>,
    private val description: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        createLinkSubmit(scope, amount, error, vm, env, sending, description)
    }
}

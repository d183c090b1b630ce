package com.norlerex.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norlerex.app.data.ApiException
import com.norlerex.app.ui.components.Note
import com.norlerex.app.ui.components.PrimaryButton
import com.norlerex.app.ui.components.SpCard
import com.norlerex.app.ui.theme.Sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Create a payment link in the current env: amount, optional description, submit. */
@Composable
fun CreateLinkScreen(vm: AppViewModel, onBack: () -> Unit) {
    val c = Sp.colors
    val scope = rememberCoroutineScope()
    val amount = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val sending = remember { mutableStateOf(false) }

    ScreenScaffold("Buat link pembayaran", onBack) {
        SpCard { with(CreateLinkAmountSection(amount, error)) { Content() } }
        SpCard { with(CreateLinkDescriptionSection(description, error, c)) { Content() } }
        error.value?.let { Note(it, bad = true) }
        PrimaryButton(
            "Buat link",
            CreateLinkSubmitAction(scope, amount, error, vm, vm.env, sending, description),
            Modifier.fillMaxWidth(),
            loading = sending.value,
        )
    }
}

/** Posts the payment; on success the view model opens its detail, else the message shows. */
internal fun createLinkSubmit(
    scope: CoroutineScope,
    amount: MutableState<String>,
    error: MutableState<String?>,
    vm: AppViewModel,
    env: String,
    sending: MutableState<Boolean>,
    description: MutableState<String>,
) {
    val value = amount.value.toLongOrNull() ?: 0L
    if (value <= 0L) {
        error.value = "Isi harga produk."
        return
    }
    sending.value = true
    error.value = null
    scope.launch {
        try {
            val tx = vm.api.createPayment(env, value, description.value)
            vm.paymentCreated(tx.id, env)
        } catch (e: ApiException) {
            vm.handle(e) { error.value = it }
        } finally {
            sending.value = false
        }
    }
}

/** A field's title above it. */
@Composable
fun FieldTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, color = Sp.colors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = modifier)
}

/** The large style of amount fields. */
val AmountStyle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)

/** Keeps digits only, e.g. "15.000" gives "15000". */
fun String.digits(): String = filter(Char::isDigit)

package com.norlerex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.data.ApiException
import com.norlerex.app.data.BankAccount
import com.norlerex.app.data.WithdrawInfo
import com.norlerex.app.data.WithdrawalItem
import com.norlerex.app.ui.components.Note
import com.norlerex.app.ui.components.SpCard
import com.norlerex.app.ui.components.StatusBadge
import com.norlerex.app.ui.theme.Sp

/** Withdraw the available balance of the current env to a verified bank account. */
@Composable
fun WithdrawScreen(vm: AppViewModel, onBack: () -> Unit) {
    val c = Sp.colors
    val scope = rememberCoroutineScope()
    val env = vm.env
    var info by remember { mutableStateOf<WithdrawInfo?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    val bankId = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val sending = remember { mutableStateOf(false) }
    val done = remember { mutableStateOf<WithdrawalItem?>(null) }
    val reload = remember { mutableIntStateOf(0) }

    LaunchedEffect(env, reload.intValue) {
        try {
            info = vm.api.withdrawInfo(env)
            loadError = null
        } catch (e: ApiException) {
            vm.handle(e) { loadError = it }
        }
    }

    ScreenScaffold("Cairkan saldo", onBack) {
        loadError?.let { Note(it, bad = true) }
        val i = info
        val sent = done.value
        if (i == null) {
            if (loadError == null) LoadingCard()
        } else if (sent != null) {
            SpCard { WithdrawSentContent(c, sent, onBack)(this) }
        } else {
            SpCard { WithdrawAvailableContent(c, i)(this) }
            // Only verified accounts can receive; the others wait for the admin's check.
            val (usable, waiting) = i.accounts.partition { it.status == "verified" }
            SpCard { WithdrawAccountColumn(usable, waiting, c, bankId) }
            val value = amount.value.toLongOrNull() ?: 0L
            val hint = if (value > i.balance.available) "Melebihi saldo yang bisa dicairkan." else null
            SpCard { WithdrawAmountColumn(hint, amount, c, error, i, value) }
            SpCard { WithdrawPasswordSection(password, c, error)(this) }
            WithdrawScreenContent(
                value, i, bankId, i.rules.min.toString(), password, scope, vm, env,
                amount, error, sending, done, reload,
            )(this)
        }
        if (i != null && i.history.isNotEmpty()) {
            SectionLabel("Riwayat pencairan")
            SpCard(padding = PaddingValues(0.dp)) { WithdrawHistorySection(i, c)(this) }
        }
    }
}

/** One line of the withdrawal preview; the emphasized one is the amount received. */
@Composable
fun PreviewRow(label: String, value: String, emphasized: Boolean = false) {
    val c = Sp.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = c.mute, fontSize = 13.5.sp, modifier = Modifier.weight(1f))
        Text(
            value, color = c.text, fontSize = if (emphasized) 15.sp else 13.5.sp,
            fontWeight = if (emphasized) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

/** A bank account to pick, marked when selected. */
@Composable
fun BankChoice(account: BankAccount, selected: Boolean, onClick: () -> Unit) {
    val c = Sp.colors
    val shape = RoundedCornerShape(12.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(shape)
            .border(if (selected) 2.dp else 1.dp, if (selected) c.text else c.line, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioDot(selected)
        Column(Modifier.weight(1f)) {
            Text("${account.bankCode} ${account.accountNo}", color = c.text, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            Text(account.accountName, color = c.mute, fontSize = 13.sp)
        }
    }
}

/** One withdrawal in the history: amount, account, date and status. */
@Composable
fun HistoryRow(item: WithdrawalItem) {
    val c = Sp.colors
    Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(rp(item.amount), color = c.text, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            Text("${item.bank.bankCode} ${item.bank.accountNo} · ${fmtDate(item.createdAt)}", color = c.dim, fontSize = 12.sp)
        }
        StatusBadge(item.status)
    }
}

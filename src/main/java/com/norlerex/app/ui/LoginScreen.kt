/*
 * Chooses which screen the app shows from the view model's state and draws the email/password
 * login form. AppRoot reads loggedIn, openTx and screen in a fixed order, so the first matching
 * state wins. Every screen other than the login and main screens gets a back handler and close
 * callback that clear the same state field that opened it. LoginScreen keeps the form in local
 * Compose state, checks it, and hands it to vm.login. The callbacks then clear the loading flag or
 * show the returned message.
 */
package com.norlerex.app.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.ui.components.Logo
import com.norlerex.app.ui.components.Note
import com.norlerex.app.ui.components.PrimaryButton
import com.norlerex.app.ui.components.SpCard
import com.norlerex.app.ui.components.SpTextField
import com.norlerex.app.ui.theme.Sp

@Composable
fun AppRoot(vm: AppViewModel) {
    // Read once into a local so the null check below smart-casts and the pair is used without
    // re-reading the view model.
    val tx = vm.openTx
    // The order matters: login beats an open transaction, which beats any screen. If openTx and
    // screen are both set to Withdraw, back first clears openTx and the Withdraw screen appears,
    // not MainScreen.
    when {
        !vm.loggedIn -> LoginScreen(vm)
        tx != null -> {
            BackHandler { vm.openTx = null }
            TransactionDetailScreen(vm, tx.first, tx.second) { vm.openTx = null }
        }
        vm.screen == Screen.Withdraw -> {
            BackHandler { vm.screen = null }
            WithdrawScreen(vm) { vm.screen = null }
        }
        vm.screen == Screen.CreateLink -> {
            BackHandler { vm.screen = null }
            CreateLinkScreen(vm) { vm.screen = null }
        }
        vm.screen == Screen.Sound -> {
            BackHandler { vm.screen = null }
            SoundScreen(vm) { vm.screen = null }
        }
        else -> MainScreen(vm)
    }
}

@Composable
fun LoginScreen(vm: AppViewModel) {
    val c = Sp.colors
    val context = LocalContext.current
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var server by rememberSaveable { mutableStateOf(vm.session.serverUrl) }
    // This uses plain remember, not rememberSaveable, so after a configuration change the message
    // resets to vm.signedOutMessage and loading resets to false, while the typed fields survive.
    var error by remember { mutableStateOf(vm.signedOutMessage) }
    var loading by remember { mutableStateOf(false) }

    fun submit() {
        // isBlank also rejects input made only of whitespace, such as "   ", so no login call is
        // made for it.
        if (email.isBlank() || password.isBlank()) {
            error = "Isi email dan password."
            return
        }
        // Loading is set before the call and the old error is cleared, so the button shows
        // progress and no stale message stays. Either callback passed below turns loading off
        // again.
        loading = true
        error = null
        // The first callback stores its argument as the visible error. The second only stops the
        // loading state.
        vm.login(email, password, null, { error = it; loading = false }, { loading = false })
    }

    Box(
        Modifier.fillMaxSize().background(c.bg).systemBarsPadding().imePadding(),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            Modifier
                .widthIn(max = 460.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Spacer(Modifier.height(36.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Logo(40.dp)
                Text("NorleRex", color = c.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(28.dp))

            SpCard(padding = PaddingValues(24.dp)) {
                Text("Masuk", color = c.text, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.6).sp)
                Spacer(Modifier.height(6.dp))
                Text("Pantau saldo dan dapat notifikasi setiap pembayaran masuk.", color = c.mute, fontSize = 15.sp)
                Spacer(Modifier.height(22.dp))

                if (error != null) {
                    // The !! is needed because error is a delegated local, which Kotlin cannot
                    // smart-cast even inside this null check.
                    Note(error!!, bad = true)
                    Spacer(Modifier.height(16.dp))
                }
                SpTextField(
                    email, { email = it }, label = "Email",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                )
                Spacer(Modifier.height(16.dp))
                SpTextField(
                    password, { password = it }, label = "Password", password = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                )
                Spacer(Modifier.height(22.dp))
                // The submit function reference reads email and password when clicked, so it
                // always sends the current field values.
                PrimaryButton("Masuk", onClick = ::submit, modifier = Modifier.fillMaxWidth(), loading = loading)
            }

            Spacer(Modifier.height(20.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                Text("Belum punya akun? ", color = c.mute, fontSize = 14.sp)
                Text(
                    "Daftar di website",
                    color = c.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable {
                        // The URL is plain concatenation of the session's server URL and
                        // "/register". A server URL ending in "/" would give a double slash.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${vm.session.serverUrl}/register")))
                    },
                )
            }
        }
    }
}

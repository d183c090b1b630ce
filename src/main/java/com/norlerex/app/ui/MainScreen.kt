package com.norlerex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.ui.components.EnvSwitch
import com.norlerex.app.ui.components.Logo
import com.norlerex.app.ui.components.PaymentBanner
import com.norlerex.app.ui.theme.Sp

private val TABS: List<Pair<String, ImageVector>> = listOf(
    "Beranda" to Icons.Filled.Home,
    "Transaksi" to Icons.AutoMirrored.Filled.List,
    "Notifikasi" to Icons.Filled.Notifications,
    "Akun" to Icons.Filled.Person,
)

/** The signed-in app: top bar with the Test/Live switch, the tab's screen, the bottom bar and the payment banner. */
@Composable
fun MainScreen(vm: AppViewModel) {
    val c = Sp.colors
    Box(Modifier.fillMaxSize().background(c.bgAlt)) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().background(c.bg).statusBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Logo(30.dp)
                Spacer(Modifier.width(10.dp))
                Text("NorleRex", color = c.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                EnvSwitch(vm.env, vm::setEnvironment)
            }
            HorizontalDivider(color = c.lineSoft)
            Box(Modifier.weight(1f)) {
                when (vm.tab) {
                    1 -> TransactionsScreen(vm)
                    2 -> NotificationsScreen(vm)
                    3 -> AccountScreen(vm)
                    else -> HomeScreen(vm)
                }
            }
            NavigationBar(containerColor = c.bg) {
                TABS.forEachIndexed { i, (label, icon) ->
                    NavigationBarItem(
                        selected = vm.tab == i,
                        onClick = { vm.tab = i },
                        icon = {
                            BadgedBox(badge = { if (i == 2 && vm.unread > 0) Badge { Text("${vm.unread}") } }) {
                                Icon(icon, contentDescription = null)
                            }
                        },
                        label = { Text(label) },
                        colors = NavigationBarItemDefaults.colors(indicatorColor = c.accent, selectedIconColor = c.onAccent),
                    )
                }
            }
        }
        vm.banner?.let { b ->
            PaymentBanner(
                vm.bannerVisible, b.title, b.amount, b.body,
                onClick = { vm.openNotifications() },
                modifier = Modifier.statusBarsPadding().padding(top = 8.dp),
            )
        }
    }
}

/** A full screen over the tabs: a back arrow and title, then scrolling content. */
@Composable
fun ScreenScaffold(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val c = Sp.colors
    Column(Modifier.fillMaxSize().background(c.bgAlt)) {
        Row(
            Modifier.fillMaxWidth().background(c.bg).statusBarsPadding().padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali", tint = c.text) }
            Text(title, color = c.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        HorizontalDivider(color = c.lineSoft)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

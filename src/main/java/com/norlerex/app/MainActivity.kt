package com.norlerex.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norlerex.app.notify.AppState
import com.norlerex.app.notify.Notifier
import com.norlerex.app.ui.AppRoot
import com.norlerex.app.ui.AppViewModel
import com.norlerex.app.ui.theme.NorleRexTheme

/** The launcher: shows [AppRoot] in the app's theme and tells the notifier when it is on screen. */
class MainActivity : ComponentActivity() {
    private val vm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh start follows the notice: a recreated activity keeps the view model's screen.
        if (savedInstanceState == null) openFromNotice(intent)
        setContent { NorleRexTheme { AppRoot(vm) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openFromNotice(intent)
    }

    override fun onStart() {
        super.onStart()
        AppState.foreground = true
    }

    override fun onStop() {
        AppState.foreground = false
        super.onStop()
    }

    // A tray notice opens the Notifications tab.
    private fun openFromNotice(intent: Intent?) {
        if (intent?.getBooleanExtra(Notifier.EXTRA_OPEN_NOTIFICATIONS, false) == true) vm.openNotifications()
    }
}

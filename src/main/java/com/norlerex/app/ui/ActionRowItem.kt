/*
 * Lazy-list row with two actions: the first callback sets the view model's screen to CreateLink,
 * the second to Withdraw.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ActionRowItem(private val vm: AppViewModel) {
    @Composable
    fun LazyItemScope.invoke() {
        ActionRow({ vm.screen = Screen.CreateLink }, { vm.screen = Screen.Withdraw })
    }
}

/*
 * Lazy-list item that wraps UpdateAvailableCard in an SpCard with 16 dp padding, passing the same
 * LatestApp and Context through; a new card wrapper is created each time the item composes.
 */
package com.norlerex.app.ui

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.norlerex.app.data.LatestApp
import com.norlerex.app.ui.components.SpCard

internal class UpdateAvailableItem(private val app: LatestApp, private val context: Context) {
    @Composable
    fun LazyItemScope.invoke() {
        SpCard(padding = PaddingValues(16.dp)) {
            // Renders the card content inside the card's column scope
            with(UpdateAvailableCard(app, context)) { invoke() }
        }
    }
}

/*
 * Shows a fixed note as a lazy-list item in two ways: a LazyItemScope extension that draws only
 * the note, and an operator taking the scope as a parameter that also adds a 12 dp gap below it.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norlerex.app.ui.components.Note

internal class NoteItem(private val note: String) {
    @Composable
    fun LazyItemScope.invoke() {
        Note(note, true)
    }

    /**
     * Both members compile to a JVM method invoke(LazyItemScope), so this one needs its own JVM
     * name to avoid a signature clash.
     */
    @Composable
    @JvmName("invokeWithSpacer")
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        Note(note, true)
        Spacer(modifier = Modifier.height(12.dp))
    }
}

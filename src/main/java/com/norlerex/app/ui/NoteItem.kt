package com.norlerex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.norlerex.app.ui.components.Note

/**
 * Lazy-list row that shows the stored note through Note.
 */
internal class NoteItem(private val note: String) {
    @Composable
    fun LazyItemScope.invoke() {
        Note(note, true)
    }
}

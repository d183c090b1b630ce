package com.norlerex.app.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norlerex.app.ui.components.Note

/**
 * Renders a note with 12 dp of space after it, separating it from the next list item.
 */
internal class NoteItem(
    private val text: String,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        Note(text, true)
        Spacer(modifier = Modifier.height(12.dp))
    }
}

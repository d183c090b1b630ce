/*
 * Shows a transaction note as a lazy-list item by handing the string to Note, with true as its
 * second argument.
 */
package com.norlerex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.norlerex.app.ui.components.Note

internal class TransactionNoteItem(
    private val note: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                    Note(note, true)
    }
}

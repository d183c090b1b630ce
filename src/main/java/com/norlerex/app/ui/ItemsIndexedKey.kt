/*
 * Maps a lazy list index to a key by passing the index and its transaction item to the supplied
 * key function.
 */
package com.norlerex.app.ui

import com.norlerex.app.data.TxItem

internal class ItemsIndexedKey(
    private val key: (Int, TxItem) -> Any,
    private val items: List<TxItem>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

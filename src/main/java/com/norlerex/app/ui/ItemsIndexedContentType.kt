/*
 * Returns a null content type for every index, after first indexing items, which throws when the
 * index is out of range.
 */
package com.norlerex.app.ui

import com.norlerex.app.data.TxItem

internal class ItemsIndexedContentType(
    private val items: List<TxItem>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

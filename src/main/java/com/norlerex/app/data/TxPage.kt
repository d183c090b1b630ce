/*
 * Holds one page of TxItem results with its page number and page count.
 */
package com.norlerex.app.data

data class TxPage(val items: List<TxItem>, val page: Int, val pages: Int)

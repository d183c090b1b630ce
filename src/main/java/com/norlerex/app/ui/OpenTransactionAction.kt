/*
 * Click action that stores the tapped transaction's id, paired with the view model's current env,
 * in vm.openTx.
 */
package com.norlerex.app.ui

import com.norlerex.app.data.TxItem

internal class OpenTransactionAction(
    private val vm: AppViewModel,
    private val tx: TxItem,
) : () -> Unit {

    override fun invoke() {
        vm.openTx = tx.id to vm.env
    }
}

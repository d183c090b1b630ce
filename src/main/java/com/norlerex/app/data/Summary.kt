/*
 * Serializable aggregate where only env is required; every other field has a default, so decoding
 * may supply env alone.
 */
package com.norlerex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Summary(
    val env: String,
    val balance: Balance = Balance(),
    val stats: Stats = Stats(),
    val withdraw: WithdrawRules = WithdrawRules(),
    val recent: List<TxItem> = emptyList(),
    val unread: Int = 0,
)

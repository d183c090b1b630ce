package com.norlerex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One withdrawal request; net is amount less fee. created_at may be absent.
 */
@Serializable
data class WithdrawalItem(
    val id: String,
    val amount: Long,
    val fee: Long = 0,
    val net: Long,
    val status: String,
    val bank: BankAccount,
    @SerialName("created_at") val createdAt: String? = null,
)

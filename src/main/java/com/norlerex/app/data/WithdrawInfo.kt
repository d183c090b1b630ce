/*
 * Bundles balance, rules, kyc status, bank accounts, an optional open withdrawal and the
 * withdrawal history.
 */
package com.norlerex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only env must appear in the JSON, and kycStatus is read from the key kyc_status.
 */
@Serializable
data class WithdrawInfo(
    val env: String,
    val balance: Balance = Balance(),
    val rules: WithdrawRules = WithdrawRules(0, 0),
    @SerialName("kyc_status")
    val kycStatus: String = "none",
    val accounts: List<BankAccount> = emptyList(),
    val open: WithdrawalItem? = null,
    val history: List<WithdrawalItem> = emptyList()
)

/*
 * Serializable bank account record whose properties map to snake_case keys through SerialName.
 */
package com.norlerex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing is_primary, status or review_note becomes false, "pending" or null; the
 * other four fields are required.
 */
@Serializable
data class BankAccount(
    val id: String,
    @SerialName("bank_code") val bankCode: String,
    @SerialName("account_no") val accountNo: String,
    @SerialName("account_name") val accountName: String,
    @SerialName("is_primary") val isPrimary: Boolean = false,
    val status: String = "pending",
    @SerialName("review_note") val reviewNote: String? = null
)

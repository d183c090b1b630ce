/*
 * Describes one transaction decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package com.norlerex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the three defaulted fields may be missing when decoding; the other six, including the Long
 * amounts, are required.
 */
@Serializable
data class TxItem(
    val id: String,
    @SerialName("invoice_id") val invoiceId: String,
    @SerialName("merchant_ref") val merchantRef: String? = null,
    val status: String,
    val amount: Long,
    @SerialName("total_amount") val totalAmount: Long,
    @SerialName("net_amount") val netAmount: Long,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("paid_at") val paidAt: String? = null
)

package com.norlerex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Full transaction detail, including the invoice_id. */
@Serializable
data class TxDetail(
    val id: String,
    @SerialName("invoice_id")    val invoiceId: String,
    @SerialName("merchant_ref")  val merchantRef: String? = null,
    val status: String,
    val amount: Long,
    @SerialName("total_amount")  val totalAmount: Long,
    @SerialName("net_amount")    val netAmount: Long,
    val fee: Long = 0,
    @SerialName("unique_code")   val uniqueCode: Long = 0,
    @SerialName("fee_bearer")    val feeBearer: String = "customer",
    val description: String? = null,
    @SerialName("created_at")    val createdAt: String? = null,
    @SerialName("paid_at")       val paidAt: String? = null,
    @SerialName("expires_at")    val expiresAt: String? = null,
    @SerialName("settled_at")    val settledAt: String? = null,
    @SerialName("pay_url")       val payUrl: String? = null
)

/*
 * Serializable user record whose snake_case JSON keys map through SerialName annotations.
 */
package com.norlerex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent business_name decodes to null; absent kyc_status, withdraw or web_url take their defaults
 * rather than failing.
 */
@Serializable
data class Me(
    val id: String,
    val name: String,
    val email: String,
    @SerialName("business_name") val businessName: String? = null,
    @SerialName("kyc_status") val kycStatus: String = "none",
    val withdraw: WithdrawRules = WithdrawRules(),
    @SerialName("web_url") val webUrl: String = "",
)

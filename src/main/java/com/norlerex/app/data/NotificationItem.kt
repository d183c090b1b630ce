package com.norlerex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One notification. Only id is required; ref_id and amount are present for payment kinds.
 */
@Serializable
data class NotificationItem(
    val id: Long,
    val kind: String = "",
    @SerialName("ref_id") val refId: String? = null,
    val env: String = "live",
    val title: String = "",
    val body: String = "",
    val read: Boolean = false,
    val amount: Long? = null,
    @SerialName("created_at") val createdAt: String? = null,
)

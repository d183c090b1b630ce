/*
 * Push settings that kotlinx.serialization can encode and decode.
 */
package com.norlerex.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so omitted keys decode as disabled with null values.
 */
@Serializable
data class PushConfig(
    val enabled: Boolean = false,
    val apiKey: String? = null,
    val appId: String? = null,
    val projectId: String? = null,
    val senderId: String? = null,
)

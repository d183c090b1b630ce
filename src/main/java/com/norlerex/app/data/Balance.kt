/*
 * Serializable holder of three Long amounts, each defaulting to zero when absent.
 */
package com.norlerex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Balance(
    val pending: Long = 0,
    val available: Long = 0,
    val reserved: Long = 0
)

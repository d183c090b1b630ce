/*
 * Holds withdrawal limits, with both fields defaulting to zero when absent from JSON.
 */
package com.norlerex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawRules(val min: Long = 0, val fee: Long = 0)

/*
 * Serializable holder of three Long totals, each defaulting to zero when absent from input.
 */
package com.norlerex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Stats(val count: Long = 0, val volume: Long = 0, val paid: Long = 0)

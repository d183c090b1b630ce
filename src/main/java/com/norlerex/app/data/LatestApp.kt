package com.norlerex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The newest published build; absent keys decode as version 0 with no notes.
 */
@Serializable
data class LatestApp(
    @SerialName("version_code") val versionCode: Int = 0,
    @SerialName("version_name") val versionName: String = "",
    val notes: List<String> = emptyList(),
    val url: String = "",
)

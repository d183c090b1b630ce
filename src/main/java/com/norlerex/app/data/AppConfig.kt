package com.norlerex.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Public app configuration; absent keys decode with push off and no update offered.
 */
@Serializable
data class AppConfig(
    val push: PushConfig = PushConfig(),
    @SerialName("latest_app") val latestApp: LatestApp? = null,
)

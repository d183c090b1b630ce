/*
 * Serializable login response pairing a session token with its User.
 */
package com.norlerex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginResult(
    val token: String,
    val user: User,
)

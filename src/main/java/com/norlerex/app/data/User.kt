/*
 * Serializable user record whose id, name and email are all required strings.
 */
package com.norlerex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class User(val id: String, val name: String, val email: String)

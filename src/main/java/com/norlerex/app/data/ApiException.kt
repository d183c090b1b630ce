package com.norlerex.app.data

/**
 * A failed call: the server's error code and message, or a local one such as NETWORK or
 * BAD_RESPONSE. [http] is 0 when no HTTP response was read.
 */
class ApiException(val code: String, override val message: String, val http: Int) : Exception(message) {
    /** HTTP 401: the token is missing, revoked or expired. */
    fun isUnauthorized(): Boolean = http == 401
}

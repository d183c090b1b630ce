/*
 * Holds two flags, one for notifications and one for battery.
 */
package com.norlerex.app.ui

data class PermissionState(
    val notifications: Boolean,
    val battery: Boolean,
)

package com.norlerex.app.notify

/** A selectable notification sound; [res] is a raw resource, null for the phone's own sound. */
data class AppSound(val key: String, val label: String, val description: String, val res: Int?)

package com.norlerex.app.data

/**
 * Not Serializable: built by Api.notifications from the envelope's data, unread and latest_id.
 */
data class NotificationPage(val items: List<NotificationItem>, val unread: Int, val latestId: Long)

@file:JvmName("NotificationAdapterKt")

package com.bean.client.me.ui

import com.bean.client.data.remote.dto.NotificationItemDto

/**
 * Turns YYYY-MM-DDTHH:MM into MM-DD HH:MM. Unmatched text is cut to 16 characters, and blank input
 * gives null.
 */
fun NotificationItemDto.displayTimeLabel(): String? {
    val text = createdAt?.trim().orEmpty()
    if (text.isEmpty()) return null
    val match = notificationDateTimeRegex.find(text) ?: return text.take(16)
    val month = match.groupValues[1]
    val day = match.groupValues[2]
    val hour = match.groupValues[3]
    val minute = match.groupValues[4]
    return "$month-$day $hour:$minute"
}

/**
 * The key is the first five characters, which is MM-DD for matched labels. Shorter labels give
 * null.
 */
fun NotificationItemDto.dateGroupKey(): String? = displayTimeLabel()?.takeIf { it.length >= 5 }?.take(5)

private val notificationDateTimeRegex = Regex("""(?:\d{4}-)?(\d{2})-(\d{2})[ T](\d{2}):(\d{2})""")

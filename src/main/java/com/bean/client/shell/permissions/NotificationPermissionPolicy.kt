package com.bean.client.shell.permissions

/** Pure policy for the POST_NOTIFICATIONS runtime permission check. */
object NotificationPermissionPolicy {
    const val POST_NOTIFICATIONS_RUNTIME_PERMISSION_SDK = 33

    /**
     * Older SDKs need no runtime prompt for notifications, so only 33 and above ask.
     */
    fun shouldRequestRuntimePermission(
        sdkInt: Int,
        postNotificationsGranted: Boolean,
    ): Boolean = sdkInt >= POST_NOTIFICATIONS_RUNTIME_PERMISSION_SDK && !postNotificationsGranted
}

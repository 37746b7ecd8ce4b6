/*
 * Sealed outcome of push initialization: a ready state with its device id, or one of several
 * failure states, including a code-and-message failure, a caught exception, a missing device id
 * and a timeout.
 */
package com.bean.client.push

sealed interface AliyunPushInitializationResult {
    /**
     * Returns an empty string by default, so callers can read deviceId on any case without a type
     * check; only Ready overrides it.
     */
    val deviceId: String
        get() = ""

    data class Ready(
        override val deviceId: String,
        val alreadyAvailable: Boolean
    ) : AliyunPushInitializationResult

    data object MissingConfig : AliyunPushInitializationResult

    data class Failed(
        val code: String?,
        val message: String?
    ) : AliyunPushInitializationResult

    data class Exception(val message: String?) : AliyunPushInitializationResult

    data object DeviceIdUnavailable : AliyunPushInitializationResult

    data object Timeout : AliyunPushInitializationResult
}

/*
 * Voice entry check outcome: allowed, or blocked with a message and a login-required flag.
 */
package com.bean.client.voice.ui

sealed interface VoiceEntryCheckResult {
    data object Allowed : VoiceEntryCheckResult
    data class Blocked(
        val message: String,
        val loginRequired: Boolean = false,
    ) : VoiceEntryCheckResult
}

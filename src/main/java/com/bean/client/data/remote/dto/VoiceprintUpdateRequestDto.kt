/*
 * Update payload for a voiceprint with an optional enabled flag and display name.
 */
package com.bean.client.data.remote.dto

data class VoiceprintUpdateRequestDto(
    val enabled: Boolean? = null,
    val displayName: String? = null
)

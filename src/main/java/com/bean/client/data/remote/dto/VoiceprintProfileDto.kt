/*
 * Carries one voiceprint profile's identifiers, names, status, remark and URL as nullable strings
 * that default to null when omitted.
 */
package com.bean.client.data.remote.dto

data class VoiceprintProfileDto(
    val profileId: String? = null,
    val profileType: String? = null,
    val displayName: String? = null,
    val adbVoiceprintId: String? = null,
    val adbVoiceprintName: String? = null,
    val status: String? = null,
    val remark: String? = null,
    val voiceprintUrl: String? = null
)

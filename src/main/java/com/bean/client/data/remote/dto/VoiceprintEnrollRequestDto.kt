/*
 * Enroll request where profileType, displayName and objectKey are required, while profileId and
 * remark default to null.
 */
package com.bean.client.data.remote.dto

data class VoiceprintEnrollRequestDto(
    val profileType: String,
    val displayName: String,
    val objectKey: String,
    val profileId: String? = null,
    val remark: String? = null
)

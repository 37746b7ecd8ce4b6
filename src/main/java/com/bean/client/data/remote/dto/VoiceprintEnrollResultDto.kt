/*
 * Holds an enrollment result; every field is nullable and defaults to null, so the class can be
 * built with no arguments and any value may be absent.
 */
package com.bean.client.data.remote.dto

data class VoiceprintEnrollResultDto(
    val profileId: String? = null,
    val profileType: String? = null,
    val displayName: String? = null,
    val adbVoiceprintId: String? = null,
    val adbVoiceprintName: String? = null,
    val status: String? = null,
    val latestSampleId: String? = null
)

/*
 * Request payload in which only the three strings are required; segmentNo defaults to null and
 * both flags default to false.
 */
package com.bean.client.data.remote.dto

data class SpeakerUpdateRequestDto(
    val recordId: String,
    val speakerCode: String,
    val speakerName: String,
    val segmentNo: Int? = null,
    val rememberVoice: Boolean = false,
    val batchRename: Boolean = false
)

/*
 * One speaker of a record, given by a code, an original name and a display name, each of which may
 * be null.
 */
package com.bean.client.data.remote.dto

data class RecordSpeakerDto(
    val speakerCode: String?,
    val originalName: String?,
    val displayName: String?,
)

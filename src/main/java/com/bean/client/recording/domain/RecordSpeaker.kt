/*
 * Describes a speaker in a record, with its code and both names, all of them nullable.
 */
package com.bean.client.recording.domain

data class RecordSpeaker(
    val speakerCode: String?,
    val originalName: String?,
    val displayName: String?
)

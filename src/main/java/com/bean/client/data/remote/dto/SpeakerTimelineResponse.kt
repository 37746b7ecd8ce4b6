/*
 * Wraps the speaker timeline entity with a status code, two message fields and a success flag; no
 * field has a default.
 */
package com.bean.client.data.remote.dto

data class SpeakerTimelineResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: SpeakerTimelineEntityDto?
)

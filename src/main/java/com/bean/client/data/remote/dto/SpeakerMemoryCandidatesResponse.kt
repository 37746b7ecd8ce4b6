/*
 * Wraps the memory-candidates entity with a status code, two message fields and a success flag;
 * only the first two fields lack null defaults.
 */
package com.bean.client.data.remote.dto

data class SpeakerMemoryCandidatesResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: SpeakerMemoryCandidatesEntityDto? = null
)

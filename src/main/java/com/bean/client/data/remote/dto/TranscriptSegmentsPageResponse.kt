/*
 * Transcript page response: status code, message, success flag and page entity, all nullable.
 */
package com.bean.client.data.remote.dto

data class TranscriptSegmentsPageResponse(
    val code: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: TranscriptPageEntityDto?
)

/*
 * Response envelope carrying status fields and the optional loading-copy entity.
 */
package com.bean.client.data.remote.dto

data class RecordingLoadingCopyResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: RecordingLoadingCopyEntityDto?
)

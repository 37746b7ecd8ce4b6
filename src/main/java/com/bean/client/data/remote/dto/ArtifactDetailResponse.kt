/*
 * Response envelope whose artifact detail is read from entity alone, with no fallback field.
 */
package com.bean.client.data.remote.dto

data class ArtifactDetailResponse(
    val code: String?,
    val msg: String?,
    val entity: ArtifactDetailEntityDto?,
    val success: Boolean?,
)

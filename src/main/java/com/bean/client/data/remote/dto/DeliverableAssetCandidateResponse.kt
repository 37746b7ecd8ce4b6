/*
 * Wraps a candidate response whose batch may sit under entity or data, and reads its flag, code
 * and message for success and login checks.
 */
package com.bean.client.data.remote.dto

data class DeliverableAssetCandidateResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: DeliverableAssetCandidateBatchDto?,
    val data: DeliverableAssetCandidateBatchDto?
) {
    val resolvedMessage: String
        get() = msg?.trim().orEmpty().ifBlank { message?.trim().orEmpty() }

    fun isBusinessSuccess(): Boolean {
        // Any one of the flag or the two trimmed codes counts as success.
        return success == true || code?.trim() == "10000" || code?.trim() == "200"
    }

    fun requiresLogin(): Boolean {
        return code?.trim() == "99901" || resolvedMessage == "用户未登录"
    }

    /**
     * Prefers entity over data; if both are null, returns a not-ready batch with an empty list
     * rather than null.
     */
    fun payload(): DeliverableAssetCandidateBatchDto {
        return entity
            ?: data
            ?: DeliverableAssetCandidateBatchDto(
                "NOT_READY",
                null,
                null,
                false,
                emptyList()
            )
    }
}

package com.bean.client.data.remote.dto

data class RecycleBinPageResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean?,
    val entity: RecycleBinPageEntityDto?,
    val data: RecycleBinPageEntityDto? = null,
) {
    /**
     * entity wins; data is read only when entity is null.
     */
    fun payload(): RecycleBinPageEntityDto? = entity ?: data

    // Success is signalled either by the flag or by one of the accepted codes.
    fun isBusinessSuccess(): Boolean {
        // Codes are trimmed first, so " 200 " passes, and code "10000" succeeds even when success
        // is false.
        return success == true || code?.trim() == "10000" || code?.trim() == "200"
    }

    // First non-blank of message, msg and code, otherwise the given default.
    fun businessMessage(defaultMessage: String): String {
        return message?.trim().orEmpty().ifEmpty {
            msg?.trim().orEmpty().ifEmpty { code?.trim().orEmpty().ifEmpty { defaultMessage } }
        }
    }
}

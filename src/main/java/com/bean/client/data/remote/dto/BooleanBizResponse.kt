/*
 * Envelope for calls whose payload is a Boolean, with its own success and message logic.
 */
package com.bean.client.data.remote.dto

data class BooleanBizResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean?,
    val entity: Boolean?,
    val data: Boolean? = null
) {
    /**
     * Needs a success status and no explicit false payload. A null entity or data is tolerated,
     * but entity=false with code "10000" fails.
     */
    val isBusinessSuccess: Boolean
        get() = (success == true || code?.trim() == "10000" || code?.trim() == "200") &&
            entity != false &&
            data != false

    /**
     * Uses the same trimmed fallback order as bizMessage: message, msg, code, then defaultMessage.
     */
    fun businessMessage(defaultMessage: String): String {
        return message?.trim()?.takeIf { it.isNotEmpty() }
            ?: msg?.trim()?.takeIf { it.isNotEmpty() }
            ?: code?.trim()?.takeIf { it.isNotEmpty() }
            ?: defaultMessage
    }
}

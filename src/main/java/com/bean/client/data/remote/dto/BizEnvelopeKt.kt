/*
 * Extension helpers that read status the same way from BizEnvelope and SimpleBizResponse: a
 * success test, a fallback message picker, and a small JSONObject summary built on that picker.
 */
@file:JvmName("BizEnvelopeKt")

package com.bean.client.data.remote.dto

import org.json.JSONObject

/**
 * True if success is true or the trimmed code is "10000" or "200". For example, code " 200 "
 * passes even when success is null.
 */
fun BizEnvelope<*>.isBizSuccess(): Boolean =
    success == true || code?.trim() == "10000" || code?.trim() == "200"

fun SimpleBizResponse.isBizSuccess(): Boolean =
    success == true || code?.trim() == "10000" || code?.trim() == "200"

/**
 * Returns the first non-blank value of message, msg and code, trimmed. defaultMessage is used only
 * when all three are null or blank.
 */
fun BizEnvelope<*>.bizMessage(defaultMessage: String): String =
    message?.trim()?.takeIf { it.isNotEmpty() }
        ?: msg?.trim()?.takeIf { it.isNotEmpty() }
        ?: code?.trim()?.takeIf { it.isNotEmpty() }
        ?: defaultMessage

fun SimpleBizResponse.bizMessage(defaultMessage: String): String =
    message?.trim()?.takeIf { it.isNotEmpty() }
        ?: msg?.trim()?.takeIf { it.isNotEmpty() }
        ?: code?.trim()?.takeIf { it.isNotEmpty() }
        ?: defaultMessage

/**
 * The msg key holds the resolved message, falling back to "-", not the raw msg field.
 */
fun BizEnvelope<*>.toDiagnosticJson(): JSONObject {
    return JSONObject()
        .put("code", code)
        .put("msg", bizMessage("-"))
        .put("success", success)
}

fun SimpleBizResponse.toDiagnosticJson(): JSONObject {
    return JSONObject()
        .put("code", code)
        .put("msg", bizMessage("-"))
        .put("success", success)
}

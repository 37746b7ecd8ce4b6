/*
 * Generic code, msg and success envelope whose entity stays a raw JsonElement for callers to
 * parse.
 */
package com.bean.client.data.remote.dto

import com.google.gson.JsonElement

data class AnalysisShareUrlResponse(
    val code: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: JsonElement?
)

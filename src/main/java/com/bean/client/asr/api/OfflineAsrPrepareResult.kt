/*
 * Outcome of OfflineAsrEngine.prepare: a ready flag and an optional hint.
 */
package com.bean.client.asr.api

data class OfflineAsrPrepareResult(
    val ready: Boolean,
    val hint: String?,
)

/*
 * Holds status fields from an H5 DSL regeneration; every field is nullable and defaults to null.
 */
package com.bean.client.recording.domain

data class H5DslRegenerationResult(
    val recordId: String? = null,
    val h5DslResultId: String? = null,
    val regenerationResultId: String? = null,
    val regenerationStatus: String? = null,
    val taskStatus: String? = null,
    val latestStage: String? = null,
    val latestStageStatus: String? = null
)

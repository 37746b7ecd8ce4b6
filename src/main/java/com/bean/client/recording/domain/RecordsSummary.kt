/*
 * Holds one record's summary, every field nullable: identity and source, summary status and
 * location, topic, version, and failure details with retryability.
 */
package com.bean.client.recording.domain

data class RecordsSummary(
    val completedAt: String?,
    val recordId: String?,
    val sourceType: String?,
    val summaryId: Double?,
    val summaryStatus: String?,
    val summaryUrl: String?,
    val h5DslResultId: String?,
    val topic: String?,
    val versionNo: Double?,
    val failureStage: String?,
    val failureReason: String?,
    val failureDisplayText: String?,
    val retryable: Boolean?,
    val errorCode: String?,
    val errorMessage: String?,
)

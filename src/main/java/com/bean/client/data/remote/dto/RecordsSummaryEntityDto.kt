/*
 * Holds one records summary with every field nullable, so any value may be null;
 * RecordsSummaryResponse carries it as its entity.
 */
package com.bean.client.data.remote.dto

data class RecordsSummaryEntityDto(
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

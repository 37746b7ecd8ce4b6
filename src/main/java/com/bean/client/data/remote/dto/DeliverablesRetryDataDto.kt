/*
 * Holds one deliverable's status and latest stage, plus a nullable flag saying whether it can be
 * retried.
 */
package com.bean.client.data.remote.dto

data class DeliverablesRetryDataDto(
    val deliverableId: String?,
    val cardType: String?,
    val status: String?,
    val taskStatus: String?,
    val latestStage: String?,
    val latestStageStatus: String?,
    val retryable: Boolean?
)

/*
 * Carries three nullable counts from a clear: overall, audio and deliverable.
 */
package com.bean.client.data.remote.dto

data class RecycleBinClearEntityDto(
    val clearedCount: Int?,
    val audioClearedCount: Int?,
    val deliverableClearedCount: Int?,
)

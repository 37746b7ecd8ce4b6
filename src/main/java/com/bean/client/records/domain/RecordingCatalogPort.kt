/*
 * Declares a suspending fetch of session types that reports its outcome as a Result.
 */
package com.bean.client.records.domain

interface RecordingCatalogPort {
    suspend fun fetchSessionTypes(): Result<List<SessionTypeItem>>
}

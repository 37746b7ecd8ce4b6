/*
 * Defines the remote share operations: creating a share from a request, and, by share code,
 * ensuring a password and updating settings. Every call reports failure through Result.
 */
package com.bean.client.recording.share

import com.bean.client.recording.navigation.RecordingPreparedShare
import com.bean.client.recording.navigation.RecordingShareOptions

interface RecordingShareGateway {
    suspend fun createShare(request: RecordingShareCreateRequest): Result<RecordingPreparedShare>
    suspend fun ensureSharePassword(shareCode: String): Result<RecordingSharePasswordEnsure?>
    suspend fun updateShareSettings(shareCode: String, options: RecordingShareOptions): Result<RecordingShareSettingsUpdate>
}

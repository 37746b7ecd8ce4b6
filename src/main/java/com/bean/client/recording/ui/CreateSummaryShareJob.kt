/*
 * Builds a share for an analysis summary by handing the activity's share repository, the caller's
 * target and the options to RecordingShareCreator, which returns the prepared share or a failure
 * as a Result.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.navigation.RecordingPreparedShare
import com.bean.client.recording.navigation.RecordingShareOptions
import com.bean.client.recording.navigation.RecordingShareSourceType
import com.bean.client.recording.navigation.RecordingShareTarget
import com.bean.client.recording.share.RecordingShareCreator
import com.bean.client.recording.share.RecordingShareGateway

/**
 * sourceId is passed as the record id under the AnalysisSummary source type, and title and
 * shareText are passed only as fallbacks for the share's title and body.
 */
internal suspend fun RecordingDetailActivity.createSummaryShareJob(
    sourceId: String,
    title: String,
    shareText: String,
    shareTarget: RecordingShareTarget,
    shareOptions: RecordingShareOptions
): Result<RecordingPreparedShare> = RecordingShareCreator.create(
    shareGateway = recordingShareRepository as RecordingShareGateway,
    sourceType = RecordingShareSourceType.AnalysisSummary,
    recordId = sourceId,
    target = shareTarget,
    titleFallback = title,
    bodyFallback = shareText,
    options = shareOptions
)

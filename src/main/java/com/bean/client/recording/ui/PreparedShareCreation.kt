/*
 * Builds a prepared share for a recording by handing the share repository, the source ids, the
 * fallback text, the target and the options to the share creator, and returns its result.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.navigation.RecordingPreparedShare
import com.bean.client.recording.navigation.RecordingShareOptions
import com.bean.client.recording.navigation.RecordingShareSourceType
import com.bean.client.recording.navigation.RecordingShareTarget
import com.bean.client.recording.share.RecordingShareCreator
import com.bean.client.recording.share.RecordingShareGateway

internal suspend fun RecordingDetailActivity.createPreparedShare(
    sourceType: RecordingShareSourceType,
    rid: String,
    deliverableId: String?,
    title: String,
    bodyText: String,
    target: RecordingShareTarget,
    options: RecordingShareOptions,
): Result<RecordingPreparedShare> {
    return RecordingShareCreator.create(
        shareGateway = recordingShareRepository as RecordingShareGateway,
        sourceType = sourceType,
        recordId = rid,
        deliverableId = deliverableId,
        titleFallback = title,
        bodyFallback = bodyText,
        target = target,
        options = options,
    )
}

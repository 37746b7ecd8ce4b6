/*
 * Inputs for creating a recording share: the fallbacks supply the title and body text, and the
 * optional fields stay null unless set.
 */
package com.bean.client.recording.share

import com.bean.client.recording.navigation.RecordingShareSourceType
import com.bean.client.recording.navigation.RecordingShareTarget

data class RecordingShareCreateRequest(
    val sourceType: RecordingShareSourceType,
    val recordId: String,
    val target: RecordingShareTarget,
    val deliverableId: String? = null,
    val titleFallback: String,
    val bodyFallback: String,
    val passwordMode: String? = null,
    val passwordValue: String? = null,
    val allowDownload: Boolean? = null,
)

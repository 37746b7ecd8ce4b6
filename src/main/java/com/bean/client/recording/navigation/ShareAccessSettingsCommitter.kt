/*
 * Exposes commitAccessSettings as a callable object whose shared refs, optional update function
 * and starting settings are fixed at construction. Each invoke passes only the next settings and
 * returns whatever commitAccessSettings returns. The refs are mutable holders shared with the
 * creator, so any value commitAccessSettings stores in them is visible there too.
 */
package com.bean.client.recording.navigation

import com.bean.client.recording.navigation.RecordingShareSheet.ShareAccessSettings
import com.bean.client.recording.share.RecordingShareSettingsUpdate
import kotlin.jvm.internal.Ref

private class ShareAccessSettingsCommitter(
    private val previewPreparedShare: Ref.ObjectRef<RecordingPreparedShare?>,
    private val updateShareSettings: (suspend (String, RecordingShareOptions) -> Result<RecordingShareSettingsUpdate>)?,
    private val accessSettings: ShareAccessSettings,
    private val previewAccessSettingsCommitted: Ref.BooleanRef
) {
    suspend operator fun invoke(settings: ShareAccessSettings): ShareAccessSettings =
        commitAccessSettings(
            previewPreparedShare = previewPreparedShare,
            updateShareSettings = updateShareSettings,
            accessSettings = accessSettings,
            previewAccessSettingsCommitted = previewAccessSettingsCommitted,
            nextSettings = settings
        )
}

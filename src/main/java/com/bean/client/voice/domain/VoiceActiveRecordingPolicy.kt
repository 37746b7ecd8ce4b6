/*
 * Turns recording state flags into plan objects that carry either a trimmed record id (and, for
 * resume, a session type) or a block reason, with no side effects. Callers read the returned plan
 * to decide whether to resume, check or complete an active recording.
 */
package com.bean.client.voice.domain

object VoiceActiveRecordingPolicy {
    fun resumePlan(
        recordId: String,
        hasRecordAudioPermission: Boolean,
        startAllowed: Boolean,
        selectedTypeId: Int?,
        sessionTypeIds: List<Int>,
        fallbackSessionTypeId: Int
    ): VoiceActiveRecordingResumePlan {
        // The id is trimmed once and reused, so an id made only of whitespace counts as empty and
        // the returned plan carries the trimmed value.
        val normalizedRecordId = recordId.trim()
        // The checks run in a fixed order (permission, then empty id, then startAllowed), so a
        // denied permission is reported even when the id is also blank.
        if (!hasRecordAudioPermission) {
            return VoiceActiveRecordingResumePlan(
                blockReason = VoiceActiveRecordingBlockReason.MIC_PERMISSION_DENIED
            )
        }
        if (normalizedRecordId.isEmpty()) {
            return VoiceActiveRecordingResumePlan(
                blockReason = VoiceActiveRecordingBlockReason.EMPTY_RECORD_ID
            )
        }
        if (!startAllowed) {
            return VoiceActiveRecordingResumePlan(
                blockReason = VoiceActiveRecordingBlockReason.START_BLOCKED
            )
        }
        // The session type is the selected id if it is non-null, else the first of sessionTypeIds,
        // else the fallback; for example, null with [5, 7] gives 5, and null with [] gives the
        // fallback.
        return VoiceActiveRecordingResumePlan(
            recordId = normalizedRecordId,
            sessionTypeId = selectedTypeId
                ?: sessionTypeIds.firstOrNull()
                ?: fallbackSessionTypeId
        )
    }

    fun checkPlan(
        sessionBusy: Boolean,
        recording: Boolean,
        preparing: Boolean
    ): VoiceActiveRecordingCheckPlan {
        // Any one of the three flags skips the check with BUSY; shouldCheck is true only when all
        // three are false.
        return if (sessionBusy || recording || preparing) {
            VoiceActiveRecordingCheckPlan(
                shouldCheck = false,
                skipReason = VoiceActiveRecordingBlockReason.BUSY
            )
        } else {
            VoiceActiveRecordingCheckPlan(shouldCheck = true)
        }
    }

    fun completePlan(
        recordId: String,
        recording: Boolean,
        preparing: Boolean
    ): VoiceActiveRecordingCompletePlan {
        val normalizedRecordId = recordId.trim()
        // Unlike resumePlan, this method makes no permission or start check, and an empty id is
        // reported ahead of a busy state.
        if (normalizedRecordId.isEmpty()) {
            return VoiceActiveRecordingCompletePlan(
                blockReason = VoiceActiveRecordingBlockReason.EMPTY_RECORD_ID
            )
        }
        if (recording || preparing) {
            return VoiceActiveRecordingCompletePlan(
                blockReason = VoiceActiveRecordingBlockReason.BUSY
            )
        }
        return VoiceActiveRecordingCompletePlan(recordId = normalizedRecordId)
    }
}

/*
 * Allows industry and occupation access only for a logged-in session whose anonymous result is not
 * locked.
 */
package com.bean.client.recording.ui

internal object RecordingIndustryOccupationAccessPolicy {
    fun canAccess(state: RecordingDetailUiState): Boolean {
        return state.hasLoginSession && !state.anonymousResultLocked
    }
}

/*
 * Persists an optional user-set recording limit in minutes, plus a snapshot of the limit bound to
 * one recording id, in a single SharedPreferences. resolveAndBind pins a limit to a recording id.
 * activeMinutes reads that limit back only for the same id, and clearActive drops it when the id
 * matches. Every method that takes overrideEnabled is gated on it: when the flag is false, the
 * stored values are ignored and reads return null.
 */
package com.bean.client.recording.infra

import android.content.SharedPreferences
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.domain.RecordingDurationLimits

internal class RecordingDurationLimitPreferenceStore(
    private val preferences: SharedPreferences,
) {
    fun configuredMinutes(overrideEnabled: Boolean): Long? {
        if (!overrideEnabled) return null
        // A missing key reads as 0 and goes through the same validity check as a stored value, so
        // absent and invalid settings both come back as null.
        return preferences
            .getLong(KEY_MAX_DURATION_MINUTES, 0L)
            .takeIf(RecordingDurationLimits::isValidConfiguredMinutes)
    }

    fun setConfiguredMinutes(overrideEnabled: Boolean, minutes: Long?) {
        require(minutes == null || RecordingDurationLimits.isValidConfiguredMinutes(minutes)) {
            "Recording limit must be a positive whole number of minutes"
        }
        // Passing null, or calling while the override is off, removes the stored value rather than
        // writing one.
        if (!overrideEnabled || minutes == null) {
            preferences.edit()
                .remove(KEY_MAX_DURATION_MINUTES)
                .apply()
        } else {
            preferences.edit()
                .putLong(KEY_MAX_DURATION_MINUTES, minutes)
                .apply()
        }
    }

    fun activeMinutes(overrideEnabled: Boolean, recordId: String): Long? {
        if (!overrideEnabled) return null
        val normalizedRecordId = recordId.trim().takeIf { it.isNotEmpty() } ?: return null
        // Only the recording that owns the snapshot sees it. A different id returns null rather
        // than another recording's limit.
        if (preferences.getString(KEY_ACTIVE_RECORD_ID, null) != normalizedRecordId) return null
        return preferences.getLong(KEY_ACTIVE_MAX_DURATION_MINUTES, 0L)
            .takeIf(RecordingDurationLimits::isValidConfiguredMinutes)
    }

    fun resolveAndBind(
        overrideEnabled: Boolean,
        recordId: String,
        reusedActiveSession: Boolean,
        candidateMinutes: Long,
    ): Long {
        val normalizedRecordId = recordId.trim().takeIf { it.isNotEmpty() }
        require(normalizedRecordId != null) { "Recording id must not be blank" }
        require(RecordingDurationLimits.isValidConfiguredMinutes(candidateMinutes)) {
            "Recording limit must be a positive whole number of minutes"
        }
        // With the override off, nothing is written and the fixed 120-minute value is returned.
        if (!overrideEnabled) return 120L
        // A reused session keeps the limit it was bound with; otherwise fall back to the default.
        val boundMinutes = if (reusedActiveSession) {
            activeMinutes(true, normalizedRecordId) ?: 120L
        } else {
            candidateMinutes
        }
        // commit is used here rather than apply so that a failed write can be detected and logged.
        // The bound limit is returned either way.
        if (!preferences.edit()
                .putString(KEY_ACTIVE_RECORD_ID, normalizedRecordId)
                .putLong(KEY_ACTIVE_MAX_DURATION_MINUTES, boundMinutes)
                .commit()
        ) {
            // Only the last eight characters of the recording id go into the log line.
            RecordingDiagnosticLogger.e(
                TAG,
                "event=recording_limit_snapshot_persist_failed recordId=${normalizedRecordId.takeLast(8)}",
            )
        }
        return boundMinutes
    }

    fun clearActive(recordId: String) {
        val normalizedRecordId = recordId.trim().takeIf { it.isNotEmpty() } ?: return
        if (preferences.getString(KEY_ACTIVE_RECORD_ID, null) != normalizedRecordId) return
        preferences.edit()
            .remove(KEY_ACTIVE_RECORD_ID)
            .remove(KEY_ACTIVE_MAX_DURATION_MINUTES)
            .apply()
    }

    private companion object {
        private const val TAG = "RecordingLimitSettings"
        private const val KEY_MAX_DURATION_MINUTES = "max_duration_minutes"
        private const val KEY_ACTIVE_RECORD_ID = "active_record_id"
        private const val KEY_ACTIVE_MAX_DURATION_MINUTES = "active_max_duration_minutes"
    }
}

/*
 * Classifies an import's duration in seconds: null or non-positive is missing, above 10,800 (three
 * hours) is too long, and exactly 10,800 is still valid.
 */
package com.bean.client.history.ui

object HistoryImportDurationPolicy {
    const val MAX_DURATION_SECONDS = 3 * 60 * 60L

    fun validate(durationSeconds: Long?): HistoryImportDurationValidation =
        when {
            durationSeconds == null || durationSeconds <= 0L -> HistoryImportDurationValidation.MISSING
            durationSeconds > MAX_DURATION_SECONDS -> HistoryImportDurationValidation.TOO_LONG
            else -> HistoryImportDurationValidation.VALID
        }
}

/*
 * Wraps android.util.Log for the push code and adds helpers that keep log lines short and on a
 * single line. sanitize flattens and truncates free text such as exception messages. shortId
 * reduces identifiers to their last eight characters, and eventName builds a compact label for
 * each PushEvent variant using shortId.
 */
package com.bean.client.push

import android.util.Log

object PushDiagnostics {
    private const val MAX_TEXT_LENGTH = 160

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    /**
     * With a null throwable the two-argument Log.e is used, so no stack trace is attached.
     */
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable == null) {
            Log.e(tag, message)
        } else {
            Log.e(tag, message, throwable)
        }
    }

    /**
     * Newlines become spaces before trimming, so one entry stays on one log line. A 200-character
     * message becomes its first 160 characters plus an ellipsis, 163 in all, while exactly 160
     * characters come back unchanged.
     */
    fun sanitize(raw: String?): String {
        val normalized = raw.orEmpty()
            .replace('\n', ' ')
            .replace('\r', ' ')
            .trim()
        if (normalized.length <= MAX_TEXT_LENGTH) return normalized
        return normalized.take(MAX_TEXT_LENGTH) + "..."
    }

    /**
     * Null or blank input gives a dash. Values of up to 8 characters are kept whole, and longer
     * ones keep only their last 8, so a 12-character id loses its first 4.
     */
    fun shortId(raw: String?): String {
        val value = raw.orEmpty().trim()
        if (value.isEmpty()) return "-"
        return if (value.length <= 8) value else value.takeLast(8)
    }

    /**
     * With no else branch, this when compiles only while it covers every PushEvent subtype, so a
     * new subtype needs a branch here.
     */
    fun eventName(event: PushEvent): String {
        return when (event) {
            is PushEvent.NotificationsChanged -> "NotificationsChanged(notificationId=${shortId(event.notificationId)}, recordId=${shortId(event.recordId)}, deliverableId=${shortId(event.deliverableId)})"
            is PushEvent.DeliverableResult -> "DeliverableResult(recordId=${shortId(event.recordId)}, deliverableId=${shortId(event.deliverableId)})"
            is PushEvent.RecordingGenerationStatus -> "RecordingGenerationStatus(recordId=${shortId(event.recordId)})"
            is PushEvent.RecycleBinChanged -> "RecycleBinChanged(recordId=${shortId(event.recordId)})"
            is PushEvent.IndustryOccupationConfirmCard -> "IndustryOccupationConfirmCard(recordId=${shortId(event.recordId)})"
            is PushEvent.NavigateToRecordingDetail -> "NavigateToRecordingDetail(recordId=${shortId(event.recordId)})"
        }
    }
}

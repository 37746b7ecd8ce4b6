/*
 * Callback contract that receives the id of a record whose summary completed.
 */
package com.bean.client.voice.domain

interface RecordingSummaryCompletionNotifier {
    fun notifySummaryCompleted(recordId: String)
}

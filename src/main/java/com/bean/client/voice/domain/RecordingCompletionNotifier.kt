/*
 * Callback contract invoked with the record's ID once a recording completes.
 */
package com.bean.client.voice.domain

interface RecordingCompletionNotifier {
    fun notifyRecordingCompleted(recordId: String)
}

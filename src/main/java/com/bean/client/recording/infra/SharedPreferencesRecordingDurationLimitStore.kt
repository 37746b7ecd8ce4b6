/*
 * Implements RecordingDurationLimitStore by forwarding each call to RecordingDurationLimitSettings
 * with the application context. currentMaxRecordingMs, maxRecordingMsForExisting and clear run on
 * the calling thread. Only resolveAndBind is moved onto Dispatchers.IO.
 */
package com.bean.client.recording.infra

import android.content.Context
import com.bean.client.recording.api.RecordingDurationLimitStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedPreferencesRecordingDurationLimitStore @Inject constructor(
    @ApplicationContext context: Context,
) : RecordingDurationLimitStore {
    private val app = context.applicationContext

    override fun currentMaxRecordingMs(): Long =
        RecordingDurationLimitSettings.maxRecordingMs(app)

    override fun maxRecordingMsForExisting(recordId: String): Long =
        RecordingDurationLimitSettings.maxRecordingMsForExisting(app, recordId)

    override suspend fun resolveAndBind(
        recordId: String,
        reusedActiveSession: Boolean,
        candidateMaxRecordingMs: Long,
    ): Long =
        withContext(Dispatchers.IO) {
            RecordingDurationLimitSettings.resolveAndBind(
                context = app,
                recordId = recordId,
                reusedActiveSession = reusedActiveSession,
                candidateMaxRecordingMs = candidateMaxRecordingMs,
            )
        }

    override fun clear(recordId: String) {
        RecordingDurationLimitSettings.clearActiveRecording(app, recordId)
    }
}

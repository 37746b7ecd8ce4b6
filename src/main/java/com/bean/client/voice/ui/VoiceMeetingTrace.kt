/*
 * Reports a realtime finish click to MeetingTrace as a STARTED event in the REALTIME_TRANSCRIPT
 * stage, keyed by the trace id MeetingTrace.traceIdForRecord gives for the record. Nothing is sent
 * without a realtime session, which supplies the session id, and the finish source is mapped to a
 * trace string by a private helper.
 */
package com.bean.client.voice.ui

import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RealtimeSession

internal object VoiceMeetingTrace {
  fun trackRealtimeFinishClicked(
    recordId: String,
    realtimeSession: RealtimeSession?,
    audioDurationSeconds: Int,
    clientElapsedMs: Long,
    finishSource: RealtimeFinishSource,
  ) {
    // With no session the call returns silently, so a click made before a session exists leaves no
    // trace event.
    val session = realtimeSession ?: return
    // audioDurationSeconds carries the audio duration in seconds, widened to Long; attrs add the
    // mapped source and client elapsed ms.
    MeetingTrace.track(
      MeetingTraceEvent(
        eventName = "realtime_finish_clicked",
        traceId = MeetingTrace.traceIdForRecord(recordId),
        recordId = recordId,
        sessionId = session.sessionId,
        stage = "REALTIME_TRANSCRIPT",
        sourceType = "REALTIME",
        triggerSource = "CLIENT",
        status = "STARTED",
        audioDurationSeconds = audioDurationSeconds.toLong(),
        attrs = mapOf(
          "finish_source" to finishSource.toTraceFinishSource(),
          "client_elapsed_ms" to clientElapsedMs,
        ),
      ),
    )
  }

  private fun RealtimeFinishSource.toTraceFinishSource(): String {
    // USER_STOP is the only source renamed, to MANUAL; the others keep their enum names.
    return when (this) {
      RealtimeFinishSource.USER_STOP -> "MANUAL"
      RealtimeFinishSource.AUTO_LIMIT -> "AUTO_LIMIT"
      RealtimeFinishSource.RECOVERY_STOP -> "RECOVERY_STOP"
      RealtimeFinishSource.SYSTEM_STOP -> "SYSTEM_STOP"
    }
  }
}

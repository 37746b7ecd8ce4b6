/*
 * Groups one recording session's coroutines under a supervisor job, tagged with a serial and
 * record id for log lines. Children started through launch log their failures instead of taking
 * down siblings. cancelAndJoinChildren stops current children but keeps the scope usable, while
 * cancel and cancelAndJoin end it for good.
 */
package com.bean.client.voice.ui

import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class RecordingSessionScope(
    val serial: Long,
    recordId: String,
    parentContext: CoroutineContext
) : CoroutineScope {
    /**
     * Child of the parent's job, if there is one, so cancelling the parent still reaches it. As a
     * supervisor, one failing child does not cancel the others.
     */
    private val job = SupervisorJob(parentContext[Job])
    var recordId: String = recordId
        private set

    override val coroutineContext: CoroutineContext = parentContext + job

    val isActive: Boolean
        get() = job.isActive

    fun updateRecordId(recordId: String) {
        this.recordId = recordId
    }

    fun launch(
        reason: String,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ): Job = CoroutineScope(coroutineContext).launch(context) {
        try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            RecordingDiagnosticLogger.e(
                "VoiceViewModel",
                "event=recording_session_child_failed serial=$serial recordId=${recordId.takeLast(8)} reason=$reason message=${error.message.orEmpty()}",
                error
            )
        }
    }

    suspend fun cancelAndJoinChildren(reason: String) {
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=recording_session_children_cancel serial=$serial recordId=${recordId.takeLast(8)} reason=$reason"
        )
        // Copied first because the children sequence shrinks as each child completes. The scope's
        // own job stays active.
        job.children.toList().forEach { child ->
            child.cancelAndJoin()
        }
    }

    fun cancel(reason: String) {
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=recording_session_scope_cancel serial=$serial recordId=${recordId.takeLast(8)} reason=$reason"
        )
        // A cancelled job never becomes active again, so any later launch starts already
        // cancelled.
        job.cancel(CancellationException("recording session scope cancelled: $reason"))
    }

    suspend fun cancelAndJoin(reason: String) {
        cancel(reason)
        job.join()
    }
}

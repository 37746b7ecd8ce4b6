/*
 * Checks every original speaker first, then sends one repository call per speaker in list order,
 * each on the IO dispatcher. Two lists, updated speakers and deleted codes, grow as calls succeed
 * and go into whichever reply ends the run. The first failed call stops the loop, and earlier
 * calls are not undone. The view model is refreshed only when the loop finishes.
 */
package com.bean.client.recording.ui

import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 逐个提交说话人修改，并把结果通过 envelope 回传给 WebView。
 *
 * - 有说话人编码但缺少候选 ID 时，不发起任何请求，直接回传 `invalid_request`。
 * - 某次请求失败时回传 `server_error`，携带此前已成功更新的说话人与已删除的编码。
 * - 全部成功时静默刷新并回传成功结果。
 * - 出现异常时记录诊断日志并回传 `network_error`，只携带已成功更新的说话人。
 *
 * 无论哪条路径结束，最后都会调用 [complete]。
 */
internal suspend fun RecordingDetailActivity.submitSpeakersBridge(
    editedRows: List<BridgeEditedRow>,
    originals: List<BridgeSpeaker>,
    envelope: SummaryBridgeEnvelope,
    complete: () -> Unit,
) {
    // Declared outside try so the exception path can still report speakers updated before the
    // failure.
    val succeeded = mutableListOf<BridgeSpeaker>()
    try {
        // Rows are keyed by trimmed key, and a duplicate key keeps the last row; lookups below use
        // the trimmed speaker code.
        val rowByKey = editedRows.associateBy { it.row.key.trim() }
        val deletedSpeakerCodes = mutableListOf<String>()
        // This pass runs before any request, so one speaker with a code but no candidate ID means
        // nothing is sent and both result lists are empty.
        for (speaker in originals) {
            if (speaker.speakerCode.trim().isNotEmpty() && speaker.candidateId.trim().isEmpty()) {
                sendSummaryBridgeError(
                    envelope = envelope,
                    error = "invalid_request",
                    message = getString(R.string.recording_detail_speaker_update_failed),
                    data = speakersResultData(succeeded, deletedSpeakerCodes),
                )
                return
            }
        }
        for (speaker in originals) {
            val speakerCode = speaker.speakerCode.trim()
            // Speakers without a code get no request and appear in neither result list.
            if (speakerCode.isEmpty()) {
                continue
            }
            val candidateId = speaker.candidateId.trim()
            val row = rowByKey[speakerCode]
            // Compares the original name with the edited value, which is null when no row matches
            // the code, and yields a feedback type and an optional new value.
            val decision = RecordingSummaryBridgeFeedbackPolicy.decide(
                originalValue = speaker.displayName,
                editedValue = row?.value,
            )
            // 网络请求切到 IO 线程执行。
            val result = withContext(Dispatchers.IO) {
                // With no decided value the original display name is sent unchanged.
                recordingDetailRepository.feedbackSpeakerCandidate(
                    recordId = recordId,
                    candidateId = candidateId,
                    speakerCode = speakerCode,
                    displayName = decision.value ?: speaker.displayName,
                    feedbackType = decision.feedbackType,
                )
            }
            // Stops at the first failed call; speakers updated earlier are listed in the error
            // data.
            if (!result.isBridgeSuccess()) {
                sendSummaryBridgeError(
                    envelope = envelope,
                    error = "server_error",
                    message = result.bridgeMessage(getString(R.string.recording_detail_speaker_update_failed)),
                    data = speakersResultData(succeeded, deletedSpeakerCodes),
                )
                return
            }
            // A deleted speaker is reported by code only; any other is reported with the name just
            // sent.
            if (decision.feedbackType == "DELETE") {
                deletedSpeakerCodes += speakerCode
            } else {
                succeeded += speaker.copy(displayName = decision.value ?: speaker.displayName)
            }
        }
        // Reached only after every call succeeded.
        viewModel.refreshSilently()
        sendSummaryBridgeSuccess(
            envelope,
            speakersResultData(succeeded, deletedSpeakerCodes),
        )
    } catch (e: Exception) {
        RecordingDiagnosticLogger.e(
            tag = "RecordingDetailDiag",
            message = "event=summary_bridge_speaker_exception recordId=${safeRid(recordId)} requestId=${safeRid(envelope.requestId)} message=${e.message.orEmpty()}",
            throwable = e,
        )
        // Unlike the other replies, this one leaves out deleted codes and uses the generic network
        // message.
        sendSummaryBridgeError(
            envelope = envelope,
            error = "network_error",
            message = getString(R.string.recording_detail_network_error),
            data = speakersResultData(succeeded),
        )
    } finally {
        // Runs on every exit, including the early returns.
        complete()
    }
}

/*
 * Holds everything the recording detail screen renders as one immutable snapshot: tab, detail,
 * speaker timeline and candidates, paged transcript, summary, deliverables, dialogs and one-off
 * messages. Each area keeps its own loading, refreshing or error flags beside its data, so one
 * part can show as loading while others show content. Transcript paging is read back through
 * transcriptHasMore, which combines the end flag with the loaded page count.
 */
package com.bean.client.recording.ui

import com.bean.client.deliverables.DeliverableItem
import com.bean.client.recording.domain.RecordingDetail
import com.bean.client.recording.domain.RecordingLoadingCopyEntity
import com.bean.client.recording.domain.RecordsSummary
import com.bean.client.recording.domain.SpeakerNameCandidate
import com.bean.client.recording.domain.SpeakerTimeline
import com.bean.client.recording.domain.TranscriptSegment

/**
 * The defaults describe the screen before any fetch: detail, transcript, summary and deliverables
 * start as loading, lists are empty and nullable fields are null.
 */
data class RecordingDetailUiState(
    val tab: RecordingDetailTab = RecordingDetailTab.ORIGINAL,
    val recordId: String = "",
    val fromRecordingEnd: Boolean = false,
    val isSampleOrGuide: Boolean = false,
    val loadingVisible: Boolean = false,
    val loginPromptVisible: Boolean = false,
    val hasLoginSession: Boolean = false,
    /** 预先带入的生成模板名。 */
    val prefillGenerateTool: String? = null,
    val detailLoading: Boolean = true,
    val detail: RecordingDetail? = null,
    /** 说话人时间轴，与逐字稿 segments 分开保存。 */
    val speakerTimeline: SpeakerTimeline? = null,
    val speakerCandidatesLoading: Boolean = false,
    val speakerCandidates: List<SpeakerNameCandidate> = emptyList(),
    val speakerCandidateSubmittingId: String? = null,
    val transcriptLoading: Boolean = true,
    val transcriptRefreshing: Boolean = false,
    val transcriptLoadingMore: Boolean = false,
    val transcriptSegments: List<TranscriptSegment> = emptyList(),
    val transcriptTotal: Int? = null,
    val transcriptStatus: String? = null,
    val transcriptFetchFailed: Boolean = false,
    /** 已成功拉取的逐字稿页数。 */
    val transcriptLoadedPages: Int = 0,
    val transcriptReachedEnd: Boolean = false,
    val transcriptEditSaving: Boolean = false,
    val summaryLoading: Boolean = true,
    val summaryRetrying: Boolean = false,
    val summaryRetryRefreshLoading: Boolean = false,
    val summaryEntity: RecordsSummary? = null,
    val summaryError: String = "",
    val analysisShareUrl: String? = null,
    val loadingCopy: RecordingLoadingCopyEntity? = null,
    val loadingCopyFetchCompleted: Boolean = false,
    /** 总结处理中的代次序号。 */
    val summaryProcessingGeneration: Long = 0L,
    val deliverablesLoading: Boolean = true,
    val deliverables: List<DeliverableItem> = emptyList(),
    val anonymousResultLocked: Boolean = false,
    /** 样例/说明页的登录卡片是否可见 */
    val sampleGuideLoginGateVisible: Boolean = false,
    val globalError: String? = null,
    val toastMessage: String? = null,
    /** 模板选择弹层状态。 */
    val h5TemplatePicker: H5TemplatePickerUiState = H5TemplatePickerUiState(),
    /** 行业与职业确认弹层状态。 */
    val industryOccupationConfirmation: IndustryOccupationConfirmationUiState = IndustryOccupationConfirmationUiState(),
    /** 改标题请求执行中。 */
    val titleUpdating: Boolean = false,
) {
    /** 尚未判定到底且已加载至少一页时，认为还有更多逐字稿。 */
    fun transcriptHasMore(): Boolean =
        when {
            // The end flag wins over any page count, so three loaded pages with
            // transcriptReachedEnd set still give false.
            transcriptReachedEnd -> false
            // A count of zero or below means no page has been counted yet, so no further page is
            // offered; only one or more pages without the end flag give true.
            transcriptLoadedPages <= 0 -> false
            else -> true
        }
}

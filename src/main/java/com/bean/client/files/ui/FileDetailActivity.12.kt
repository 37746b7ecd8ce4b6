package com.bean.client.files.ui

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.remote.dto.RecordingLoadingCopyDto
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.recording.domain.RecordingLoadingCopy
import com.bean.client.recording.domain.RecordingLoadingSection
import com.bean.client.recording.domain.RecordingLoadingTypingAction
import com.bean.client.recording.ui.RecordingDetailActivity
import com.bean.client.recording.ui.RecordingDetailStreamingPlaceholderRenderer
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@AndroidEntryPoint
@Suppress("TooManyFunctions")
class FileDetailActivity : Hilt_FileDetailActivity() {

    internal lateinit var binding: ActivityFileDetailBinding
    private var detail: ArtifactDetailEntityDto? = null
    private var exploreMode: Boolean = false
    private var generatingLoadingCopy: RecordingLoadingCopy? = null
    private var generatingLoadingKey: String? = null
    private var generatingLoadingStartedAtMs: Long = 0L
    private var isSampleOrGuide: Boolean = false
    private var loginPromptVisible: Boolean = false
    internal var deliverableId: String = ""
    private var recordId: String = ""
    private var fallbackTitle: String = ""
    private var lastGeneratingFrame: Int = -1

    private fun applyGeneratingLoadingCopy(loading: RecordingLoadingCopy) {
        val key = RecordingDetailStreamingPlaceholderRenderer.signature(
            loading,
            deliverableId.ifBlank { "deliverable" },
        )
        generatingLoadingCopy = loading
        // Restart the animation clock only when the loading content changes.
        if (generatingLoadingKey != key || generatingLoadingStartedAtMs <= 0L) {
            generatingLoadingKey = key
            // A start time above zero also marks a session as running; the tick and the fallback
            // setup check it.
            generatingLoadingStartedAtMs = SystemClock.elapsedRealtime()
            // Reset so the first frame after a restart is not skipped as unchanged.
            lastGeneratingFrame = -1
        }
        renderGeneratingProgress(force = true)
    }

    /**
     * Null sections or typing actions become empty lists.
     */
    private fun RecordingLoadingCopyDto.toDomainLoadingCopy(): RecordingLoadingCopy =
        RecordingLoadingCopy(
            type = type,
            complete = complete,
            startIndex = startIndex,
            indexLength = indexLength,
            leftTime = leftTime,
            sections = sections.orEmpty().map { section ->
                RecordingLoadingSection(
                    title = section.title,
                    richText = section.richText,
                    typingActions = section.typingActions.orEmpty().map { action ->
                        RecordingLoadingTypingAction(
                            type = action.type,
                            text = action.text,
                            count = action.count,
                            durationMs = action.durationMs,
                        )
                    },
                )
            },
        )

    private fun ensureGeneratingFallbackSession() {
        // Keep a session that is already running; only start the clock when none exists.
        if (generatingLoadingStartedAtMs > 0L) return
        generatingLoadingKey = "fallback:${deliverableId.ifBlank { "deliverable" }}"
        generatingLoadingStartedAtMs = SystemClock.elapsedRealtime()
        lastGeneratingFrame = -1
    }

    internal fun tickGeneratingAnimation() {
        // Ticks do nothing while the generating view is hidden or no session has started.
        if (binding.generatingContainer.visibility != View.VISIBLE) return
        if (generatingLoadingStartedAtMs <= 0L) return
        renderGeneratingProgress(force = false)
    }

    private fun renderGeneratingProgress(
        force: Boolean,
    ) {
        // Clamped so the renderer never gets a negative elapsed time.
        val elapsedMs = (SystemClock.elapsedRealtime() - generatingLoadingStartedAtMs).coerceAtLeast(0L)
        val loading = generatingLoadingCopy
        val frame = loading
            ?.let { RecordingDetailStreamingPlaceholderRenderer.revealedCharCount(elapsedMs, it) }
            ?: RecordingDetailStreamingPlaceholderRenderer.revealedFallbackCharCount(
                elapsedMs = elapsedMs,
                taskState = "DELIVERABLE_GENERATION",
            )
        // Redraw only when the revealed count changes; `force` bypasses this so newly applied copy
        // is drawn at once even if the count matches.
        if (!force && frame == lastGeneratingFrame) return
        lastGeneratingFrame = frame

        if (loading != null) {
            RecordingDetailStreamingPlaceholderRenderer.render(
                container = binding.generatingProgressContainer,
                elapsedMs = elapsedMs,
                copy = loading,
            )
            // Typing finished for this copy: ask for one silent reload, keyed by the loading key
            // so the same copy never triggers a second reload.
            if (RecordingDetailStreamingPlaceholderRenderer.isTypingComplete(elapsedMs, loading)) {
                requestGeneratingAnimationRefresh("deliverable_animation:${generatingLoadingKey.orEmpty()}")
            }
        } else {
            RecordingDetailStreamingPlaceholderRenderer.renderFallback(
                container = binding.generatingProgressContainer,
                elapsedMs = elapsedMs,
                taskState = "DELIVERABLE_GENERATION",
            )
        }
        // Posted so the scroll runs after the new content is laid out, keeping the newest text in
        // view.
        binding.generatingScroll.post {
            binding.generatingScroll.fullScroll(View.FOCUS_DOWN)
        }
    }

    private val generatingAnimationRefreshKeys = mutableSetOf<String>()

    private fun requestGeneratingAnimationRefresh(key: String) {
        // Each key triggers at most one reload of the detail.
        if (key.isBlank() || !generatingAnimationRefreshKeys.add(key)) return
        // Posted so the reload runs after the current render pass, and skipped if the activity is
        // already finishing or destroyed.
        binding.root.post {
            if (!isFinishing && !isDestroyed) {
                loadDetail(showProgress = false)
            }
        }
    }

    private fun openRecordingDetailFromGenerating() {
        // Prefer the record id from the loaded detail and fall back to the stored id; if both are
        // blank, show a toast instead.
        val rid = detail?.recordId?.trim().orEmpty().ifEmpty { recordId.trim() }
        if (rid.isBlank()) {
            BeanToast.makeText(this, R.string.file_detail_no_record, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(
            RecordingDetailActivity.intent(
                context = this,
                recordId = rid,
                sampleOrGuide = isSampleOrGuide,
                loginPromptVisible = loginPromptVisible,
            ),
        )
    }

    private fun openUrl(url: String) {
        if (url.isBlank()) {
            BeanToast.makeText(this, R.string.file_detail_no_url, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun downloadCurrentArtifact(format: DeliverableExportFormat = DeliverableExportFormat.Primary) {
        // Downloads are silently ignored in explore mode; sample or guide items show their own
        // blocked toast.
        if (exploreMode) return
        if (showSampleGuideDownloadBlockedToast()) return
        BeanAnalytics.track(
            "product_download_click",
            productAnalyticsProperties(detail) + mapOf(
                "source" to "file_detail",
                "export_format" to format.analyticsValue(),
            ),
        )
        BeanToast.makeText(this, R.string.file_detail_export_preparing, Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            runCatching {
                val (current, item, token) = resolveFileDetailExportResource(format)
                val fileName = deliverableExportFileName(
                    sessionTitle = current.title.orEmpty().ifBlank { fallbackTitle },
                    item = item,
                    format = format,
                    resourceId = token,
                )
                val mimeType = deliverableExportMimeType(item, format, fileName)
                val exportedFile = downloadDeliverableExport(
                    context = applicationContext,
                    resourceId = token,
                    fileName = fileName,
                    mimeType = mimeType,
                    state = "file_detail_download",
                )
                // Shown only after the export file has been downloaded.
                BeanToast.makeText(this@FileDetailActivity, R.string.file_detail_download_started, Toast.LENGTH_SHORT).show()
                showNativeExportPanel(exportedFile, exportMenuTitle(current, format))
            }.onFailure { error ->
                if (error is CancellationException) throw error
                BeanToast.makeText(
                    this@FileDetailActivity,
                    R.string.file_detail_export_failed,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

}

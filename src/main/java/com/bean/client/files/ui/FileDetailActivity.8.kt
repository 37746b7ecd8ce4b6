package com.bean.client.files.ui

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.session.SessionRepository
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.recording.navigation.ShareGuidePromptCardView
import com.bean.client.recording.navigation.ShareGuidePromptPointerDirection
import com.bean.client.recording.navigation.ShareGuidePromptPolicy
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {
    private lateinit var binding: ActivityFileDetailBinding
    @Inject lateinit var sessionRepository: SessionRepository

    private var detail: ArtifactDetailEntityDto? = null
    private var fallbackRetryable: Boolean? = null
    private var fallbackRegeneratable: Boolean? = null
    private var exploreMode: Boolean = false

    private var shareGuidePromptJob: Job? = null
    private var hasLoginSession: Boolean = false
    private var isSampleOrGuide: Boolean = false
    private var didShowShareGuidePromptInCurrentSession: Boolean = false
    private var shareGuidePromptCard: ShareGuidePromptCardView? = null
    private var loginPromptVisible: Boolean = false

    private fun maybeShowShareGuidePrompt() {
        // These checks run synchronously so no coroutine is launched when the prompt can't show
        // anyway.
        if (isSampleOrGuide ||
            !ShareGuidePromptPolicy.shouldShowForDetail(
                isSampleOrGuide = isSampleOrGuide,
                loginPromptVisible = loginPromptVisible,
            ) ||
            didShowShareGuidePromptInCurrentSession ||
            !getShareGuidePromptStore().shouldShowShareGuidePrompt ||
            !hasFinalPreviewContent()
        ) {
            return
        }
        // Set before launching so repeated calls while the job is pending don't schedule a second
        // prompt. Paths that bail out on a state that may change reset it so a later call can try
        // again.
        didShowShareGuidePromptInCurrentSession = true
        shareGuidePromptJob?.cancel()
        shareGuidePromptJob = lifecycleScope.launch {
            if (!hasLoginSession) {
                // A failed token lookup counts as logged out. A true result is cached and never
                // re-queried.
                hasLoginSession = runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)
            }
            if (!ShareGuidePromptPolicy.shouldShowForDetail(
                    isLogin = hasLoginSession,
                    isSampleOrGuide = isSampleOrGuide,
                    loginPromptVisible = loginPromptVisible,
                )
            ) {
                didShowShareGuidePromptInCurrentSession = false
                return@launch
            }
            // State may change during the 10-second wait, so the activity and the policy are
            // checked again afterwards.
            delay(10_000L)
            if (isFinishing || isDestroyed || !ShareGuidePromptPolicy.shouldShowForDetail(
                    isLogin = hasLoginSession,
                    isSampleOrGuide = isSampleOrGuide,
                    loginPromptVisible = loginPromptVisible,
                )
            ) {
                // The flag stays set here, so the prompt is not re-armed for this session.
                return@launch
            }

            if (!getShareGuidePromptStore().shouldShowShareGuidePrompt) {
                return@launch
            }
            if (!hasFinalPreviewContent()) {
                didShowShareGuidePromptInCurrentSession = false
                return@launch
            }

            shareGuidePromptCard = ShareGuidePromptCardView.showIn(
                parent = binding.previewContainer,
                anchor = binding.successShareButton,
                pointerDirection = ShareGuidePromptPointerDirection.Down,
                containerHorizontalPaddingDp = 538,
                onConfirm = {
                    getShareGuidePromptStore().consumeShareGuidePrompt()
                    dismissShareGuidePromptCard()
                    showShareSheet()
                },
                onDismissed = {
                    shareGuidePromptCard = null
                },
            )
        }
    }

    /**
     * A preview counts only when it is visible and actually populated, not just laid out.
     */
    private fun hasFinalPreviewContent(): Boolean {
        return (binding.imagePreview.isVisible && binding.imagePreview.drawable != null) ||
            (binding.multiImagePreview.isVisible && binding.multiImagePreview.childCount > 0) ||
            (binding.webPreviewContainer.isVisible && binding.webPreview.isVisible)
    }

    private fun configureFailedActions() {
        if (exploreMode) {
            configureExploreActions()
            return
        }
        // A failed state drops any pending share prompt.
        cancelShareGuidePrompt()
        configureDefaultBottomActionSizing()
        binding.successShareButton.isVisible = true
        binding.favoriteButton.isVisible = false
        binding.editTitleButton.isVisible = true
        binding.moreButton.isVisible = true
        binding.retryButton.isVisible = true
        binding.shareButton.isVisible = true
        binding.actionButtonGap.isVisible = true
        binding.openButton.isVisible = false
        // Elvis binds looser than !=, so this is detail?.retryable ?: (fallbackRetryable !=
        // false). A missing detail or flag uses the fallback, and a null fallback counts as true.
        val retryable = detail?.retryable ?: fallbackRetryable != false
        val regeneratable = detail?.regeneratable ?: fallbackRegeneratable != false
        binding.retryButton.isEnabled = retryable && regeneratable
        binding.retryButton.alpha = if (binding.retryButton.isEnabled) 1f else 0.45f
        binding.retryButton.contentDescription = getString(R.string.file_detail_retry)
    }

}

package com.bean.client.files.ui

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bean.client.asr.api.AppStreamingAsrCallbacks
import com.bean.client.asr.domain.AppStreamingAsrRecognizer
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.DeliverableType
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.deliverables.deliverableType
import com.bean.client.files.R
import com.bean.client.files.databinding.FragmentFilesBinding
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.collections.listOf
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FilesListFragment : Hilt_FilesListFragment(), MainTabFragment {
    private var _binding: FragmentFilesBinding? = null

    private var pendingDeleteRow: FileDeliverableRow? = null
    private var voiceSearchLoginRequiredDialog: Dialog? = null
    @Inject lateinit var appStreamingAsrRecognizer: AppStreamingAsrRecognizer
    private lateinit var voiceOverlayInstaller: FilesVoiceSearchOverlayInstaller
    private lateinit var recordAudioPermissionLauncher: ActivityResultLauncher<String>

    private var voiceSearchActive: Boolean = false
    private var voiceSearchFinishing: Boolean = false
    private var voiceSearchAwaitingPermission: Boolean = false
    private var voiceSearchTouchHeld: Boolean = false
    private var voiceSearchStartedByLongPress: Boolean = false
    private var voiceSearchCancelled: Boolean = false
    internal var voiceSearchAuthGranted: Boolean = false

    private var voiceSearchLatestText: String = ""
    private var voiceSearchOriginalText: String = ""
    private var voiceDownRawY: Float = 0f
    private var voiceSearchAuthCheckJob: Job? = null
    private var pendingVoiceSearchView: View? = null
    private lateinit var startVoiceSearchRunnable: Runnable

    private lateinit var voiceSearchCallbacks: AppStreamingAsrCallbacks

    private fun showNativeExportPanel(exportedFile: DeliverableExportedFile, chooserTitle: String) {
        val context = requireContext()
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // PNG exports are sent with a generic binary type and a raw-URI clip titled by the
            // file name. Every other type keeps its own MIME type.
            val isPng = exportedFile.mimeType.equals("image/png", ignoreCase = true)
            val shareUri = exportedFile.shareUri ?: exportedFile.uri
            // A blank file name falls back to the chooser title.
            val shareTitle = exportedFile.fileName.trim().ifBlank { chooserTitle }
            type = if (isPng) "application/octet-stream" else exportedFile.mimeType
            putExtra(Intent.EXTRA_STREAM, shareUri)
            putExtra(Intent.EXTRA_TITLE, if (isPng) shareTitle else chooserTitle)
            // The URI is put in ClipData so that the read-permission flag reaches whichever app is
            // chosen.
            clipData = if (isPng) {
                ClipData.newRawUri(shareTitle, shareUri)
            } else {
                ClipData.newUri(context.contentResolver, exportedFile.fileName, shareUri)
            }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // If no activity can be started, a toast is shown instead of crashing.
        runCatching {
            startActivity(Intent.createChooser(shareIntent, chooserTitle))
        }.onFailure {
            BeanToast.makeText(context, R.string.file_detail_export_failed, 0).show()
        }
    }

    private fun exportMenuTitle(item: DeliverableItem, format: DeliverableExportFormat): String {
        return when (format) {
            // The Primary label depends on the item's type, for example Infographic exports as
            // PNG.
            DeliverableExportFormat.Primary -> when (item.deliverableType()) {
                DeliverableType.Ppt -> getString(R.string.file_detail_export_ppt)
                DeliverableType.Pdf -> getString(R.string.file_detail_export_pdf)
                DeliverableType.Infographic -> getString(R.string.file_detail_export_png)
                DeliverableType.Unknown -> getString(R.string.file_detail_export)
            }
            DeliverableExportFormat.Pdf -> getString(R.string.file_detail_export_pdf)
            DeliverableExportFormat.Html -> getString(R.string.file_detail_export_html)
        }
    }

    private fun exportMenuIcon(item: DeliverableItem, format: DeliverableExportFormat): Int {
        return when (format) {
            DeliverableExportFormat.Primary -> when (item.deliverableType()) {
                DeliverableType.Ppt -> R.drawable.ic_files_menu_export_ppt
                DeliverableType.Pdf -> R.drawable.ic_files_menu_export_pdf
                DeliverableType.Infographic -> R.drawable.ic_files_menu_export_png
                DeliverableType.Unknown -> R.drawable.ic_files_menu_export_doc
            }
            DeliverableExportFormat.Pdf -> R.drawable.ic_files_menu_export_pdf
            DeliverableExportFormat.Html -> R.drawable.ic_files_menu_export_html
        }
    }

    private fun DeliverableExportFormat.analyticsValue(): String {
        return when (this) {
            DeliverableExportFormat.Primary -> "primary"
            DeliverableExportFormat.Pdf -> "pdf"
            DeliverableExportFormat.Html -> "html"
        }
    }

    private fun selectableBorderlessItemBackground() =
        TypedValue().let {
            requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, it, true)
            // A resourceId of 0 means the attribute did not resolve to a resource, and null is
            // returned.
            it.resourceId.takeIf { id -> id != 0 }?.let { id -> ContextCompat.getDrawable(requireContext(), id) }
        }

    private fun hideDeleteConfirm() {
        pendingDeleteRow = null
        binding.filesDeleteConfirmOverlay.visibility = View.GONE
    }

    private fun installVoiceSearchLongPress(view: View) {
        if (view.id != R.id.files_search) {
            view.isClickable = true
        }
        // The system long-press is turned off because the touch listener times its own long press.
        view.isLongClickable = false
        view.setOnTouchListener { touchedView, event -> handleVoiceSearchTouch(touchedView, event) }
    }

    /**
     * Touch handler shared by the search field and the mic. Every event returns isMicTarget unless
     * voice search is running, so the mic consumes its own gestures while the search field keeps
     * its normal touch handling.
     */
    private fun handleVoiceSearchTouch(view: View, event: MotionEvent): Boolean {
        val isMicTarget = view.id == R.id.files_search_mic
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new press drops any auth check or delayed start left from the previous press,
                // so only the latest gesture can begin a session.
                voiceSearchAuthCheckJob?.cancel()
                voiceSearchAuthCheckJob = null
                cancelPendingVoiceSearchStart()
                voiceDownRawY = event.rawY
                voiceSearchCancelled = false
                voiceSearchAuthGranted = false
                voiceSearchTouchHeld = true
                voiceSearchStartedByLongPress = false
                pendingVoiceSearchView = view
                // Voice search starts only if the finger is still down after
                // VoiceSearchLongPressDelayMs; UP, CANCEL or a new DOWN removes this callback
                // first.
                view.postDelayed(startVoiceSearchRunnable, VoiceSearchLongPressDelayMs)
                isMicTarget
            }
            MotionEvent.ACTION_MOVE -> {
                if (voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing) {
                    updateVoiceSearchCancellation(event.rawY)
                    true
                } else {
                    isMicTarget
                }
            }
            MotionEvent.ACTION_UP -> {
                // Read before the flags are cleared below, because finishVoiceSearch needs to know
                // whether a session was started.
                val shouldFinish = voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing
                cancelPendingVoiceSearchStart()
                voiceSearchTouchHeld = false
                voiceSearchAwaitingPermission = false
                view.parent?.requestDisallowInterceptTouchEvent(false)
                if (shouldFinish) {
                    finishVoiceSearch(cancel = !FilesVoiceSearchGesturePolicy.shouldCommit(true, voiceSearchCancelled))
                    // While the recognizer is still finishing, the long-press flag stays set so
                    // later MOVE and UP events keep being routed to the session.
                    if (!voiceSearchActive && !voiceSearchFinishing) {
                        voiceSearchStartedByLongPress = false
                    }
                    true
                } else {
                    isMicTarget
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                val shouldFinish = voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing
                cancelPendingVoiceSearchStart()
                voiceSearchTouchHeld = false
                voiceSearchAwaitingPermission = false
                view.parent?.requestDisallowInterceptTouchEvent(false)
                if (shouldFinish) {
                    finishVoiceSearch(cancel = true)
                    if (!voiceSearchActive && !voiceSearchFinishing) {
                        voiceSearchStartedByLongPress = false
                    }
                    true
                } else {
                    isMicTarget
                }
            }
            else -> isMicTarget && (voiceSearchStartedByLongPress || voiceSearchActive || voiceSearchFinishing)
        }
    }

    private fun startVoiceSearchFromLongPress(view: View) {
        if (!voiceSearchTouchHeld || _binding == null) return
        pendingVoiceSearchView = null
        voiceSearchStartedByLongPress = true
        // Stops the scrolling parent from taking over the drag, since vertical movement is what
        // cancels the session.
        view.parent?.requestDisallowInterceptTouchEvent(true)
        voiceSearchAuthCheckJob?.cancel()
        voiceSearchAuthCheckJob = viewLifecycleOwner.lifecycleScope.launch {
            // Checked again after the coroutine starts and again after restore() suspends. The
            // finger may have lifted or the view may have been destroyed in between.
            if (!isAdded || _binding == null || !voiceSearchTouchHeld || !voiceSearchStartedByLongPress) return@launch
            val sessionProvider = sessionProvider
            val identityProvider = identityProvider
            if (sessionProvider == null || identityProvider == null) {
                showVoiceSearchLoginRequiredDialog()
                return@launch
            }
            val restored = sessionProvider.restore()
            if (!isAdded || _binding == null || !voiceSearchTouchHeld || !voiceSearchStartedByLongPress) return@launch
            val sessionState = restored.getOrNull()
            // Recording needs both a successful restore and an Authed state. A failed restore or
            // any other state shows the login dialog instead.
            if (restored.isSuccess && sessionState is SessionState.Authed) {
                voiceSearchAuthGranted = true
                beginVoiceSearch()
            } else {
                showVoiceSearchLoginRequiredDialog()
            }
        }
    }

    private fun cancelPendingVoiceSearchStart() {
        pendingVoiceSearchView?.removeCallbacks(startVoiceSearchRunnable)
        pendingVoiceSearchView = null
    }

    /**
     * The session counts as cancelled once the drag from the down position passes the policy's
     * 48dp threshold. The hint and waveform follow every change.
     */
    private fun updateVoiceSearchCancellation(currentRawY: Float) {
        val nextCancelled = FilesVoiceSearchGesturePolicy.isCancellationDrag(
            voiceDownRawY,
            currentRawY,
            dp(48),
        )
        voiceSearchCancelled = nextCancelled
        _binding?.filesVoiceHint?.setText(
            if (nextCancelled) R.string.files_voice_search_cancel else R.string.files_voice_search_hold,
        )
        _binding?.filesVoiceWaveform?.setCancelling(nextCancelled)
    }

    private fun showVoiceSearchLoginRequiredDialog() {
        // Gesture flags are reset before the isAdded check, so the state is cleared even when no
        // dialog can be shown.
        voiceSearchTouchHeld = false
        voiceSearchAwaitingPermission = false
        voiceSearchAuthGranted = false
        voiceSearchStartedByLongPress = false
        if (!isAdded || _binding == null) return
        // Only one login dialog at a time. The dismiss callback clears the reference so a later
        // press can show it again.
        voiceSearchLoginRequiredDialog?.takeIf { it.isShowing }?.let { return }
        voiceSearchLoginRequiredDialog = requireContext().showBeanAppActionDialog(
            title = getString(R.string.files_voice_search_login_required_title),
            message = getString(R.string.files_voice_search_login_required_message),
            buttons = listOf(
                BeanAppDialogButton(
                    text = getString(R.string.files_voice_search_login_required_action),
                ),
            ),
        ) {
            voiceSearchLoginRequiredDialog = null
        }
    }

    private fun beginVoiceSearch() {
        if (!isAdded || _binding == null || !voiceSearchAuthGranted || voiceSearchActive || voiceSearchFinishing) return
        setSearchPanelExpanded(true, false)
        hideKeyboardOnly()
        binding.filesSearch.clearFocus()

        // Without the permission, the session is left pending on voiceSearchAwaitingPermission and
        // nothing records until the request returns.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            voiceSearchAwaitingPermission = true
            recordAudioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        voiceSearchAwaitingPermission = false

        voiceSearchActive = true
        voiceSearchFinishing = false
        voiceSearchCancelled = false
        voiceSearchLatestText = ""
        // Saved so that a cancelled session can put back whatever was typed before.
        voiceSearchOriginalText = binding.filesSearch.text?.toString().orEmpty()
        renderVoiceSearchTranscript("")

        showVoiceSearchVisualState()
        binding.filesVoiceHint.setText(R.string.files_voice_search_hold)
        // If the recognizer refuses to start, the state is rolled back and the overlay is hidden,
        // so the next press starts clean.
        if (!appStreamingAsrRecognizer.start(viewLifecycleOwner.lifecycleScope, "search_input", voiceSearchCallbacks)) {
            voiceSearchActive = false
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
            BeanToast.makeText(requireContext(), R.string.files_voice_search_busy, 0).show()
        }
    }

    private fun finishVoiceSearch(cancel: Boolean) {
        if (!voiceSearchActive && !voiceSearchFinishing) return
        voiceSearchTouchHeld = false
        voiceSearchAwaitingPermission = false
        // Cancel ends everything at once and discards the transcript.
        if (cancel) {
            voiceSearchCancelled = true
            voiceSearchActive = false
            voiceSearchFinishing = false
            voiceSearchStartedByLongPress = false
            appStreamingAsrRecognizer.cancel()
            restoreVoiceSearchOriginalText()
            hideVoiceOverlay()
            return
        }
        // Commit moves to the finishing state and keeps the overlay showing "recognizing" until
        // the recognizer delivers its final result.
        voiceSearchActive = false
        voiceSearchFinishing = true
        renderVoiceSearchTranscript(voiceSearchLatestText)
        binding.filesVoiceHint.setText(R.string.files_voice_search_recognizing)
        appStreamingAsrRecognizer.finish()
    }

    private fun hideVoiceOverlay() {
        // The binding is captured here so the end action works on these views even if _binding
        // changes before the animation ends.
        val viewBinding = _binding ?: return
        viewBinding.filesVoiceWaveform.stop()
        viewBinding.filesVoiceWaveform.setCancelling(false)
        renderVoiceSearchTranscript("")
        // Cancelling an earlier fade means its end action never runs, so only this animation hides
        // and uninstalls the overlay.
        viewBinding.filesVoiceOverlay.animate().cancel()
        viewBinding.filesVoiceOverlay.animate()
            .alpha(0f)
            .setDuration(160)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                viewBinding.filesVoiceOverlay.visibility = View.GONE
                // Alpha goes back to 1 after hiding, so the next time the overlay is shown it
                // starts fully visible.
                viewBinding.filesVoiceOverlay.alpha = 1f
                voiceOverlayInstaller.uninstall(viewBinding.filesVoiceOverlay)
            }
            .start()
    }

    private fun renderVoiceSearchTranscript(text: String) {
        val viewBinding = _binding ?: return
        // Text that is only whitespace counts as empty and hides both the transcript and its tail.
        val displayText = text.trim()
        viewBinding.filesVoiceTranscript.text = displayText
        val hasText = displayText.isNotEmpty()
        viewBinding.filesVoiceTranscript.visibility = if (hasText) View.VISIBLE else View.GONE
        viewBinding.filesVoiceTail.visibility = if (hasText) View.VISIBLE else View.GONE
    }

}

// Hold time before a press on the search field or mic starts voice search.
private const val VoiceSearchLongPressDelayMs = 300L

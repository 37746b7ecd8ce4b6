package com.bean.client.files.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import com.bean.client.asr.api.AppStreamingAsrCallbacks
import com.bean.client.asr.domain.AppStreamingAsrRecognizer
import com.bean.client.data.session.SessionRepository
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.R
import com.bean.client.files.databinding.FragmentFilesBinding
import com.bean.client.recording.data.share.RecordingShareRepository
import com.bean.client.recording.navigation.FileDetailNavigator
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.LiquidSearchPanelController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job

@AndroidEntryPoint
class FilesListFragment : Hilt_FilesListFragment(), MainTabFragment {

    private enum class FilterPanelMode {
        TIME,
        TYPE,
    }

    private companion object {
        private const val CARD_SCROLL_MAX_ALPHA_LOSS = 0.06f
        private const val CARD_SCROLL_MAX_SHRINK = 0.038f
        private const val FILTER_SHEET_BRAND_HEADER_HEIGHT_DP = 30
        private const val FILTER_SHEET_HEIGHT_DP = 450
        private const val FILTER_SHEET_HIDDEN_EXTRA_DP = 24
        private const val FILTER_SHEET_HIDE_DURATION_MS = 220L
        private const val FILTER_SHEET_SHOW_DURATION_MS = 260L
        private const val FILTER_SHEET_START_SCALE = 0.985f
        private const val SWIPE_REVEAL_THRESHOLD = 0.46f
        private const val VOICE_SEARCH_LONG_PRESS_MS = 300L
    }

    private var _binding: FragmentFilesBinding? = null
    /**
     * Throws IllegalStateException whenever `_binding` is null, so this getter is only usable
     * between onCreateView and the point where `_binding` is cleared.
     */
    private val binding: FragmentFilesBinding get() = checkNotNull(_binding)
    private val viewModel: FilesViewModel by viewModels()
    @Inject lateinit var recordingShareRepository: RecordingShareRepository
    @Inject lateinit var appStreamingAsrRecognizer: AppStreamingAsrRecognizer
    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var fileDetailNavigator: FileDetailNavigator

    internal var adapter: FilesAdapter? = null
    private var deliverableExportJob: Job? = null
    internal var filterSheetAnimatingOut: Boolean = false
    internal var filterSheetRevealToken: Int = 0
    private var pendingActionMenuRow: FileDeliverableRow? = null
    private var pendingDeleteRow: FileDeliverableRow? = null
    private var pendingTimeFilter: Int = 0
    private var pendingTypeFilter: Int = 0
    private var pendingVoiceSearchView: View? = null
    private var filterPanelMode: FilterPanelMode = FilterPanelMode.TIME
    /**
     * LinkedHashSet keeps ids in the order they were added, and adding a duplicate id leaves the
     * set unchanged.
     */
    internal val retryingDeliverableIds: MutableSet<String> = LinkedHashSet()
    private val voiceOverlayInstaller = FilesVoiceSearchOverlayInstaller()

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * which the activity result API requires.
     */
    private val fileDetailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data ?: return@registerForActivityResult
            // Regeneration and deletion both reload the list, and if both flags are set the list
            // is refreshed twice.
            if (data.getBooleanExtra("regeneration_submitted", false)) {
                viewModel.refresh()
            }
            if (data.getBooleanExtra("deliverable_deleted", false)) {
                viewModel.refresh()
            }
            // A title change is patched in place without a reload; missing extras arrive as empty
            // strings.
            if (data.getBooleanExtra("title_updated", false)) {
                viewModel.applyDeliverableTitleUpdate(
                    data.getStringExtra("deliverable_id").orEmpty(),
                    data.getStringExtra("title").orEmpty(),
                )
            }
        }
    }

    private val recordAudioPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        voiceSearchAwaitingPermission = false
        // Voice search starts only if the finger is still down and authorization passed, since
        // either may have changed while the permission dialog was showing.
        if (granted && voiceSearchTouchHeld && voiceSearchAuthGranted) {
            beginVoiceSearch()
        } else {
            voiceSearchTouchHeld = false
            voiceSearchStartedByLongPress = false
            voiceSearchAuthGranted = false
            // requireContext throws when the fragment is detached, so the denial toast is skipped
            // in that case.
            if (!granted && isAdded) {
                BeanToast.makeText(requireContext(), R.string.files_voice_search_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private var aiProcessingAuthorizationDialog: Dialog? = null
    private var voiceSearchLoginRequiredDialog: Dialog? = null
    private var filterTitleFallbackDown: Boolean = false
    private var searchPanelExpanded: Boolean = false
    private var voiceSearchActive: Boolean = false
    private var voiceSearchFinishing: Boolean = false
    private var voiceSearchCancelled: Boolean = false
    internal var voiceSearchStartedByLongPress: Boolean = false
    internal var voiceSearchTouchHeld: Boolean = false
    internal var voiceSearchAuthGranted: Boolean = false
    private var voiceSearchAwaitingPermission: Boolean = false
    private var voiceDownRawY: Float = 0f
    private var voiceSearchLatestText: String = ""
    private var voiceSearchOriginalText: String = ""
    private var voiceSearchAuthCheckJob: Job? = null

    private val startVoiceSearchRunnable = Runnable {
        // If the pending view was cleared before the delay elapsed, the long press does nothing.
        val view = pendingVoiceSearchView ?: return@Runnable
        startVoiceSearchFromLongPress(view)
    }

    private val voiceSearchCallbacks = object : AppStreamingAsrCallbacks {
        override fun onReady() {
            renderVoiceSearchTranscript("")
        }

        override fun onTranscript(text: String, isFinal: Boolean) {
            // Blank partial results never overwrite the last non-empty text, but they still clear
            // the transcript line.
            val normalized = text.trim()
            if (normalized.isNotEmpty()) {
                voiceSearchLatestText = normalized
                renderVoiceSearchText(normalized)
            }
            renderVoiceSearchTranscript(normalized)
        }

        override fun onCompleted(text: String) {
            voiceSearchFinishing = false
            // Fall back to the last partial transcript when the final result is blank.
            val completedText = text.trim().ifBlank { voiceSearchLatestText.trim() }
            // The result can arrive after the view is destroyed, so it is applied only while the
            // binding exists. A blank result that was not cancelled leaves the search text
            // unchanged.
            if (!voiceSearchCancelled && completedText.isNotEmpty() && _binding != null) {
                setSearchPanelExpanded(true, false)
                renderVoiceSearchText(completedText)
                viewModel.setSearchQuery(completedText)
            } else if (voiceSearchCancelled) {
                restoreVoiceSearchOriginalText()
            }
            // The overlay is hidden on every completion path, whether or not a query was applied.
            voiceSearchStartedByLongPress = false
            hideVoiceOverlay()
        }

        override fun onError(message: String) {
            // Any error resets all session flags and restores the pre-voice text so the next press
            // starts clean.
            voiceSearchActive = false
            voiceSearchFinishing = false
            voiceSearchStartedByLongPress = false
            restoreVoiceSearchOriginalText()
            hideVoiceOverlay()
            if (isAdded && message.isNotBlank()) {
                BeanToast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }
    private var searchController: LiquidSearchPanelController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFilesBinding.inflate(inflater, container, false)
        return binding.root
    }

}

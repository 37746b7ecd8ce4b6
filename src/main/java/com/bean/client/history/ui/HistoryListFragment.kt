/*
 * Runs the history list of recordings. The adapter's row callbacks lead to the view model
 * (re-analyse, delete, refresh) or to local helpers for opening, sharing, renaming, exporting and
 * inline playback. Pull-to-refresh, the date-range dialog, the search panel and held voice search
 * are wired in onViewCreated, and view-model collectors run while the view is STARTED. Inline
 * playback keeps one MediaPlayer and a playbackState that every change pushes to the adapter, and
 * a request counter discards audio that resolves after the user has moved on. Export writes audio
 * and transcript into Downloads and shares them together, and import asks for AI-processing
 * consent before the document picker opens.
 */
package com.bean.client.history.ui

import android.content.ContentValues
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.asr.domain.AppStreamingAsrRecognizer
import com.bean.client.data.session.SessionRepository
import com.bean.client.data.remote.ApiConstants
import com.bean.client.history.R
import com.bean.client.history.databinding.FragmentHistoryBinding
import com.bean.client.recording.data.EncryptedAudioPlaybackPreparer
import com.bean.client.recording.data.share.RecordingShareRepository
import com.bean.client.recording.domain.RecordingDetailRepository
import com.bean.client.recording.domain.RecordingFinalAudio
import com.bean.client.recording.domain.TranscriptExportFile
import com.bean.client.recording.navigation.RecordingDetailLauncher
import com.bean.client.recording.navigation.RecordingDetailRouteArgs
import com.bean.client.recording.navigation.RecordingShareSourceType
import com.bean.client.recording.navigation.RecordingShareTarget
import com.bean.client.recording.share.RecordingShareCreateRequest
import com.bean.client.records.list.HomeRecordRow
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.presentAIProcessingAuthorizationIfNeeded
import com.bean.client.shell.navigation.RootNavController
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.LiquidSearchPanelController
import com.bean.client.shell.ui.installNativePullRefreshIndicator
import com.bean.client.shell.ui.setNativePullRefreshElasticTargets
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.bean.client.shell.ui.showBeanAppListDialog
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The history tab: the record list with its date range, search (typed or held voice), inline
 * playback, rename, delete, re-analyse, export and import.
 */
@AndroidEntryPoint
class HistoryListFragment : Hilt_HistoryListFragment() {
    @Inject lateinit var recordingDetailLauncher: RecordingDetailLauncher
    @Inject lateinit var recordingDetailRepository: RecordingDetailRepository
    @Inject lateinit var encryptedAudioPlaybackPreparer: EncryptedAudioPlaybackPreparer
    @Inject lateinit var appStreamingAsrRecognizer: AppStreamingAsrRecognizer
    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var recordingShareRepository: RecordingShareRepository

    internal val viewModel: HistoryViewModel by viewModels()
    private var _binding: FragmentHistoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Code that can run after the view is gone,
     * such as coroutine callbacks and player listeners, reads _binding instead.
     */
    internal val binding: FragmentHistoryBinding get() = _binding!!
    internal lateinit var adapter: HistoryRecordsAdapter
    private var searchController: LiquidSearchPanelController? = null
    private var compactMode = false
    /**
     * The row waiting in the delete confirmation overlay. Cancel, a scrim tap or confirm all clear
     * it through hideDeleteConfirm.
     */
    private var pendingDeleteRow: HomeRecordRow? = null

    private var player: MediaPlayer? = null
    /**
     * Decrypted temporary file behind the current player; releasePlayer deletes it.
     */
    private var preparedEncryptedFile: File? = null
    /**
     * Incremented for every new playback start. A launch holding an older number has been
     * superseded and discards what it prepared.
     */
    private var playbackRequest = 0
    /**
     * The inline player's UI state. It is assigned only in updatePlayback, which also pushes it to
     * the adapter.
     */
    private var playbackState = HistoryPlaybackUiState()

    /**
     * Plain URLs are streamed or downloaded as they are. Encrypted sources must first be prepared
     * into a local file from finalAudio.
     */
    internal sealed class HistoryAudioSource {
        abstract val url: String

        data class Plain(override val url: String) : HistoryAudioSource()

        data class Encrypted(
            override val url: String,
            val finalAudio: RecordingFinalAudio,
        ) : HistoryAudioSource()
    }

    /**
     * One file written to Downloads, collected so that audio and transcript can go out in a single
     * share intent.
     */
    internal data class HistoryExportedFile(
        val uri: Uri,
        val mimeType: String,
    )

    /**
     * The views are supplied as lambdas over _binding, so the helper gets null rather than stale
     * views after onDestroyView. The injected dependencies are read lazily because this
     * initializer runs before onAttach injects the lateinit fields.
     */
    private val voiceSearch = HistoryVoiceSearch(
        fragment = this,
        recognizer = { appStreamingAsrRecognizer },
        sessionRepository = { sessionRepository },
        input = { _binding?.historySearch },
        overlay = { _binding?.historyVoiceOverlay },
        wave = { _binding?.historyVoiceWaveformView },
        hint = { _binding?.historyVoiceHint },
        transcript = { _binding?.historyVoiceTranscript },
        onSubmit = { submitHistorySearch() },
    )

    /**
     * Registered at construction, since activity-result launchers must be registered before the
     * fragment is created. A cancelled picker yields null and nothing is imported.
     */
    private val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) importFile(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done in onCreate, once per fragment instance rather than for each recreated view.
        voiceSearch.register()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Customer binding is on only when the argument is explicitly true; missing arguments or a
        // missing key count as false.
        val customerBinding = arguments?.getBoolean(HistoryRecordScopeArgs.ENABLE_CUSTOMER_BIND) == true
        // Tapping the duration and pressing the play control both toggle playback. Seeks are
        // applied only when fromUser, so progress redraws do not feed back into the player.
        // Binding a customer reports the record id to the parent through a fragment result.
        adapter = HistoryRecordsAdapter(
            onItemClick = { item -> openRecord(item) },
            onMoreClick = { row, _ -> showMoreMenu(row) },
            onShareClick = { row -> shareRecord(row) },
            onDeleteClick = { row -> showDeleteConfirm(row) },
            onReparseClick = { row -> viewModel.reanalyzeRecord(row) },
            onDurationClick = { row -> togglePlayback(row) },
            onPlaybackToggle = { row -> togglePlayback(row) },
            onPlaybackSeek = { row, fraction, fromUser -> if (fromUser) seekPlayback(row, fraction) },
            onPlaybackCollapseSwipe = { collapsePlayback() },
            onBindCustomerClick = { row ->
                setFragmentResult(
                    HistoryRecordScopeArgs.RESULT_BIND_CUSTOMER,
                    bundleOf(HistoryRecordScopeArgs.RESULT_RECORD_ID to row.recordId),
                )
            },
            enableCustomerBinding = customerBinding,
            pendingCustomerScope = customerBinding,
        )
        binding.historyList.layoutManager = LinearLayoutManager(requireContext())
        binding.historyList.adapter = adapter
        // One mutable flag shared by the touch listener and the swipe-to-delete callback, so what
        // the listener records at touch start can be read when the swipe is handled.
        val swipeStartedInsideChips = Ref.BooleanRef()
        binding.historyList.addOnItemTouchListener(SwipeStartTouchListener(swipeStartedInsideChips, this))
        ItemTouchHelper(SwipeToDeleteCallback(swipeStartedInsideChips, this)).attachToRecyclerView(binding.historyList)

        installNativePullRefreshIndicator(
            refreshLayout = binding.historyRefresh,
            indicatorView = binding.historyNativePullRefresh,
        )
        binding.historyRefresh.setNativePullRefreshElasticTargets(
            binding.historyList,
            binding.historyEmpty,
            binding.historyEmptyFilter,
            binding.historyError,
        )
        binding.historyRefresh.setOnRefreshListener { viewModel.refreshFromUserPull() }

        binding.historyDayTitle.setOnClickListener { showDateRangeMenu() }
        binding.historyDayArrow.setOnClickListener { showDateRangeMenu() }
        binding.historyViewModeToggle.setOnClickListener { setCompactMode(!compactMode) }
        binding.historyAddButton.setOnClickListener { presentImportAuthorizationThenPick() }
        binding.historyDeleteConfirmCancel.setOnClickListener { hideDeleteConfirm() }
        binding.historyDeleteConfirmOverlay.setOnClickListener { hideDeleteConfirm() }
        // Deletes the pending row, if any, before hiding. Hiding clears pendingDeleteRow, so
        // reversing the two steps would delete nothing.
        binding.historyDeleteConfirmConfirm.setOnClickListener {
            pendingDeleteRow?.let(viewModel::deleteAudio)
            hideDeleteConfirm()
        }
        binding.historySearch.setOnImeSearchActionListener(SubmitHistorySearchAction(this)::invoke)
        // Every edit updates the query in the view model. Explicit submission goes through
        // submitHistorySearch, which also hides the keyboard.
        binding.historySearch.doAfterTextChanged { viewModel.setSearchQuery(it?.toString().orEmpty()) }
        // One callback submits an empty query. The voice search's press, cancel-change, release
        // and cancel handlers are handed over, and bind() runs as soon as the controller is built.
        searchController = LiquidSearchPanelController(
            binding.root,
            binding.historySearchButton,
            binding.historySearchPanel,
            binding.historySearchScrim,
            binding.historySearch,
            binding.historySearchMic,
            binding.historySearchPanelAction,
            SubmitHistorySearchAction(this)::invoke,
            { viewModel.submitSearchQuery("") },
            voiceSearch::onLongPressStart,
            voiceSearch::onCancelChanged,
            voiceSearch::onRelease,
            voiceSearch::cancelActive,
            stabilizeLayerOrder = StabilizeLayerOrderAction(this)::invoke,
        ).also { it.bind() }
        // Applies the expanded mode once, so the toggle icon and its description match the adapter
        // before any tap.
        setCompactMode(false)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors run only while the view is at least STARTED. They are cancelled when it
            // stops and relaunched when it starts again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launchHistoryCollectors(this@HistoryListFragment)
            }
        }
    }

    override fun onDestroyView() {
        // Voice search, the player with its decrypted file, and the search controller are torn
        // down while the views still exist; only then is the binding dropped.
        voiceSearch.cancelActive()
        releasePlayer()
        searchController?.dispose()
        searchController = null
        _binding = null
        super.onDestroyView()
    }

    /** Called by the main shell when the user switches to this tab. */
    fun refreshForTabEntry() {
        // Ignored when the view does not exist; a new view loads its data through its own
        // collectors.
        if (_binding != null) viewModel.refresh()
    }

    /** A touch outside the open player closes it; returns whether it did. */
    fun collapseHistoryPlaybackFromGlobalTouch(event: MotionEvent): Boolean {
        // Returns false, without collapsing, when nothing is expanded, when there is no view, or
        // when the event is not a first finger down.
        val expandedId = playbackState.expandedRecordId ?: return false
        val list = _binding?.historyList ?: return false
        if (event.actionMasked != MotionEvent.ACTION_DOWN) return false
        val position = adapter.currentList.indexOfFirst { it is HistoryListItem.Record && it.row.recordId == expandedId }
        val itemView = list.findViewHolderForAdapterPosition(position)?.itemView
        // If the expanded row has no bound view, for example after scrolling it off screen, the
        // touch counts as outside.
        val inside = itemView != null && containsRawPoint(itemView, list.rootView, event)
        if (!HistoryPlaybackScrollCollapsePolicy.shouldCollapseAfterOutsideTap(expandedId, inside, false)) return false
        collapsePlayback()
        return true
    }

    internal fun submitHistorySearch() {
        // A null Editable becomes an empty query.
        val query = binding.historySearch.text?.toString().orEmpty()
        viewModel.submitSearchQuery(query)
        searchController?.hideKeyboard()
    }

    internal fun stabilizeInteractiveLayerOrder() {
        // bringToFront stacks each call above the previous ones. The final order from the top is
        // the delete overlay and the voice overlay (only when shown), then the add button, the
        // search button, the panel and the scrim.
        val b = _binding ?: return
        b.historySearchScrim.bringToFront()
        b.historySearchPanel.bringToFront()
        b.historySearchButton.bringToFront()
        b.historyAddButton.bringToFront()
        if (b.historyVoiceOverlay.isVisible) b.historyVoiceOverlay.bringToFront()
        if (b.historyDeleteConfirmOverlay.isVisible) b.historyDeleteConfirmOverlay.bringToFront()
    }

    internal fun revealLatestRecord(requestId: Long) {
        val list = _binding?.historyList ?: return
        // Looks for the first Record item, since other item types can come before it in the list.
        val position = adapter.currentList.indexOfFirst { it is HistoryListItem.Record }
        if (position >= 0) list.scrollToPosition(position)
        // Consumed even when no record exists, so the same request is not acted on again.
        viewModel.consumeRevealLatestRecordRequest(requestId)
    }

    internal fun tickHistoryPlaybackUi() {
        // Polls the live player. If the player throws, position falls back to the last known value
        // and playing counts as false. Once playback stops, playingRecordId becomes null, which
        // the adapter shows as paused.
        val current = player ?: return
        val recordId = playbackState.playingRecordId ?: return
        updatePlayback(
            playbackState.copy(
                positionMs = runCatching { current.currentPosition.toLong() }.getOrDefault(playbackState.positionMs),
                playingRecordId = recordId.takeIf { runCatching { current.isPlaying }.getOrDefault(false) },
            ),
        )
    }

    internal fun containsRawPoint(view: View, parent: View, event: MotionEvent): Boolean {
        // Adds the parent's on-screen origin to the event's local x and y, then tests against the
        // view's on-screen box including its far edges. Example: a parent at y 100 and an event y
        // of 50 give a raw y of 150, which lies inside a view whose top is 120 and height 80,
        // spanning 120 to 200.
        val viewLocation = IntArray(2).also(view::getLocationOnScreen)
        val parentLocation = IntArray(2).also(parent::getLocationOnScreen)
        val rawX = parentLocation[0] + event.x
        val rawY = parentLocation[1] + event.y
        return rawX >= viewLocation[0] && rawX <= viewLocation[0] + view.width &&
            rawY >= viewLocation[1] && rawY <= viewLocation[1] + view.height
    }

    // ----- export -----

    internal fun exportMimeType(mimeType: String?, fallback: String): String =
        mimeType?.trim()?.takeIf { it.isNotEmpty() } ?: fallback

    internal fun audioExportFileName(row: HomeRecordRow, remoteFileName: String?, mimeType: String?): String {
        // Takes the extension after the last dot of the last path segment, for example rec.m4a
        // gives m4a. No dot gives an empty string, which falls back to the platform MIME map for
        // the given or default type, and finally to m4a.
        val extension = remoteFileName?.substringAfterLast('/')?.substringAfterLast('.', "")?.takeIf { it.isNotBlank() }
            ?: MimeTypeMap.getSingleton().getExtensionFromMimeType(exportMimeType(mimeType, "audio/mp4"))
            ?: "m4a"
        return "${safeFileBaseName(row)}.$extension"
    }

    internal fun writeToDownloads(fileName: String, mimeType: String, write: (OutputStream) -> Unit): Uri {
        val resolver = requireContext().contentResolver
        // RELATIVE_PATH places the entry under the shared Downloads folder.
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        // The entry is inserted before writing. A null from insert aborts with an
        // IllegalStateException.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: error("downloads_insert_failed")
        // If opening or writing fails, the half-made entry is deleted and the original error is
        // rethrown, so no Uri is returned for a failed file.
        runCatching {
            resolver.openOutputStream(uri)?.use(write) ?: error("downloads_open_failed")
        }.onFailure {
            resolver.delete(uri, null, null)
            throw it
        }
        return uri
    }

    internal fun copyFileToDownloads(source: File, fileName: String, mimeType: String): Uri =
        writeToDownloads(fileName, mimeType) { output -> source.inputStream().use { it.copyTo(output) } }

    internal fun downloadPlainHistoryAudioTo(url: String, output: OutputStream) {
        // Blocking network I/O, so it must not run on the main thread.
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            // Any status outside 200 to 299 aborts with the code in the message, for example 404
            // gives audio_download_http_404. The finally block disconnects on both paths.
            if (connection.responseCode !in 200..299) error("audio_download_http_${connection.responseCode}")
            connection.inputStream.use { it.copyTo(output) }
        } finally {
            connection.disconnect()
        }
    }

    internal fun writeTranscriptExportToDownloads(row: HomeRecordRow, file: TranscriptExportFile): Uri {
        val mimeType = exportMimeType(file.mimeType, "text/plain")
        // The server's file name is used when it is non-blank after trimming; otherwise the
        // cleaned record title plus .txt.
        val fileName = file.fileName?.trim()?.takeIf { it.isNotEmpty() } ?: "${safeFileBaseName(row)}.txt"
        return writeToDownloads(fileName, mimeType) { it.write(file.bytes) }
    }

    private fun safeFileBaseName(row: HomeRecordRow): String =
        row.fullTitle.ifBlank { row.title }.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim().ifBlank { row.recordId }

    private fun exportRecord(row: HomeRecordRow) {
        // Audio and transcript are exported independently. A failure in one is toasted while the
        // other still reaches the share sheet; if neither succeeds, or the fragment has been
        // detached, nothing is shared.
        viewLifecycleOwner.lifecycleScope.launch {
            val exported = mutableListOf<HistoryExportedFile>()
            val audio = runCatching {
                val source = resolveAudioSource(row) ?: error("audio_unavailable")
                // Downloading, decrypting and writing to Downloads all run on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    when (source) {
                        is HistoryAudioSource.Plain -> {
                            val mimeType = "audio/mp4"
                            // The query string is cut before the name is derived, so a signed URL
                            // ending in rec.m4a?sig=1 still yields m4a.
                            PlainHistoryAudioDownload(this@HistoryListFragment, source.url, audioExportFileName(row, source.url.substringBefore('?'), mimeType), mimeType)()
                        }
                        is HistoryAudioSource.Encrypted -> {
                            val prepared = encryptedAudioPlaybackPreparer.prepare(row.recordId, source.finalAudio, source.url)
                            try {
                                EncryptedHistoryAudioExport(this@HistoryListFragment, row, source, prepared, exportMimeType(source.finalAudio.mimeType, "audio/mp4"))()
                            } finally {
                                // The decrypted copy is deleted whether the export succeeds or
                                // throws.
                                encryptedAudioPlaybackPreparer.deletePreparedFile(prepared)
                            }
                        }
                    }
                }
            }
            audio.onFailure { toast(it.message.orEmpty()) }
            audio.getOrNull()?.let(exported::add)
            // A thrown request and a missing entity are treated alike, both leading to the
            // transcript-failed toast.
            val transcript = runCatching { TranscriptExportRequest(this@HistoryListFragment, row.recordId)() }.getOrNull()?.entity
            if (transcript != null) {
                runCatching { withContext(Dispatchers.IO) { TranscriptExportTask(this@HistoryListFragment, row, transcript)() } }
                    .onFailure { toast(getString(R.string.history_export_transcript_failed)) }
                    .getOrNull()?.let(exported::add)
            } else {
                toast(getString(R.string.history_export_transcript_failed))
            }
            if (exported.isEmpty() || !isAdded) return@launch
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = exported.map { it.mimeType }.distinct().singleOrNull() ?: "*/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(exported.map { it.uri }))
                // Lets the receiving app read the Downloads URIs.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // A chooser that cannot be started is ignored.
            runCatching { startActivity(Intent.createChooser(intent, row.title)) }
        }
    }

    // ----- menu, rename, delete, share -----

    private fun showMoreMenu(row: HomeRecordRow) {
        // Labels are built in the same order as actions, so the tapped index maps back to its
        // action. An index outside the list does nothing.
        val actions = HistoryMoreMenuPolicy.actions(row)
        val labels = actions.map { action ->
            getString(
                when (action) {
                    HistoryMoreMenuActionType.Share -> R.string.history_more_action_share
                    HistoryMoreMenuActionType.Rename -> R.string.history_more_action_rename
                    HistoryMoreMenuActionType.ExportAudio -> R.string.history_more_action_export_audio
                    HistoryMoreMenuActionType.Delete -> R.string.history_more_action_delete
                },
            )
        }
        requireContext().showBeanAppListDialog(
            title = row.title,
            items = labels,
            cancelText = getString(R.string.history_delete_confirm_cancel),
        ) { index ->
            when (actions.getOrNull(index)) {
                HistoryMoreMenuActionType.Share -> shareRecord(row)
                HistoryMoreMenuActionType.Rename -> showRename(row)
                HistoryMoreMenuActionType.ExportAudio -> exportRecord(row)
                HistoryMoreMenuActionType.Delete -> showDeleteConfirm(row)
                null -> Unit
            }
        }
    }

    private fun showRename(row: HomeRecordRow) {
        // Prefilled with the full title, or the short title when that is blank, with the cursor at
        // the end.
        val input = EditText(requireContext()).apply {
            setText(row.fullTitle.ifBlank { row.title })
            setSelection(text.length)
        }
        requireContext().showBeanAppActionDialog(
            title = getString(R.string.history_more_action_rename),
            contentView = input,
            buttons = listOf(
                BeanAppDialogButton(getString(R.string.history_delete_confirm_cancel)),
                BeanAppDialogButton(getString(R.string.history_date_filter_confirm)) { renameRecord(row, input.text.toString()) },
            ),
        )
    }

    private fun renameRecord(row: HomeRecordRow, rawTitle: String) {
        // A title that is empty after trimming is rejected locally and nothing is sent.
        val title = rawTitle.trim()
        if (title.isEmpty()) {
            toast(getString(R.string.history_rename_empty))
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val result = runCatching { updateRecordTitleRemote(row.recordId, title) }.getOrNull()
            // Accepted when success is true or code is 10000 or 200. A thrown call leaves result
            // null and counts as failure.
            val ok = result != null && (result.success == true || result.code == "10000" || result.code == "200")
            toast(
                if (ok) getString(R.string.history_rename_success)
                else result?.msg?.takeIf { it.isNotBlank() } ?: getString(R.string.history_rename_failed),
            )
            // Only a successful rename reloads the list.
            if (ok) viewModel.refresh()
        }
    }

    private fun showDeleteConfirm(row: HomeRecordRow) {
        pendingDeleteRow = row
        // The overlay is raised above the search layers, which may have been brought forward
        // earlier.
        binding.historyDeleteConfirmOverlay.isVisible = true
        binding.historyDeleteConfirmOverlay.bringToFront()
    }

    private fun hideDeleteConfirm() {
        pendingDeleteRow = null
        _binding?.historyDeleteConfirmOverlay?.isVisible = false
    }

    private fun shareRecord(row: HomeRecordRow) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Requests a copy-link share of the analysis summary; the row's title and summary
            // preview are passed as fallbacks.
            val share = recordingShareRepository.createShare(
                RecordingShareCreateRequest(
                    sourceType = RecordingShareSourceType.AnalysisSummary,
                    recordId = row.recordId,
                    target = RecordingShareTarget.CopyLink,
                    titleFallback = row.title,
                    bodyFallback = row.summaryPreviewText,
                ),
            )
            share.onSuccess { prepared ->
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // The subject falls back to the row title when the card title is blank, and
                    // the body falls back to shareUrl when outerText is blank.
                    putExtra(Intent.EXTRA_SUBJECT, prepared.cardTitle.ifBlank { row.title })
                    putExtra(Intent.EXTRA_TEXT, prepared.outerText.ifBlank { prepared.shareUrl })
                }
                // Skipped if the fragment left its host while the share was being created.
                if (isAdded) runCatching { startActivity(Intent.createChooser(intent, row.title)) }
            }.onFailure { toast(it.message.orEmpty()) }
        }
    }

    private fun openRecord(item: HistoryListItem.Record) {
        val row = item.row
        // A row without an id cannot open a detail screen, so the tap is ignored.
        if (row.recordId.isBlank()) return
        // A blank defaultTab is passed as null.
        recordingDetailLauncher.openRecordingDetail(
            requireContext(),
            RecordingDetailRouteArgs(
                recordId = row.recordId,
                isSampleOrGuide = item.isSample,
                loadingVisible = item.loadingVisible,
                loginPromptVisible = item.loginPromptVisible,
                defaultTab = row.defaultTab.ifBlank { null },
            ),
        )
    }

    private fun showDateRangeMenu() {
        val ranges = HistoryDateRange.entries
        requireContext().showBeanAppListDialog(
            title = getString(R.string.history_date_filter_sheet_title),
            items = ranges.map { it.optionTitle },
            selectedIndex = ranges.indexOf(viewModel.state.value.selectedDateRange),
            cancelText = getString(R.string.history_delete_confirm_cancel),
        ) { index -> ranges.getOrNull(index)?.let(viewModel::setDateRange) }
    }

    private fun setCompactMode(compact: Boolean) {
        // Keeps the field, the adapter layout, the toggle icon and its accessibility text in step.
        compactMode = compact
        adapter.setCompactMode(compact)
        binding.historyViewModeToggle.setImageResource(HistoryCardVisualPolicy.viewModeToggleIconRes(compact))
        binding.historyViewModeToggle.contentDescription =
            getString(HistoryCardVisualPolicy.viewModeToggleContentDescriptionRes(compact))
    }

    // ----- import -----

    /** The picker opens once AI processing of the imported recording is agreed to, as the voice button asks before recording. */
    private fun presentImportAuthorizationThenPick() {
        // The picker accepts audio, text and application documents. Declining only shows a toast.
        requireContext().presentAIProcessingAuthorizationIfNeeded(
            source = AIProcessingAuthorizationSource.ImportAudio,
            title = getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_title),
            message = getString(com.bean.client.R.string.history_import_ai_processing_authorization_message),
            declineText = getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_decline),
            agreeText = getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_agree),
            privacyUrl = ApiConstants.PRIVACY_POLICY_URL,
            onDecline = { toast(getString(com.bean.client.R.string.history_import_ai_processing_authorization_declined_toast)) },
            onAgree = { importLauncher.launch(arrayOf("audio/*", "text/*", "application/*")) },
        )
    }

    private fun importFile(uri: Uri) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Asked before the import starts, so the answer reflects the session at the moment the
            // file was picked.
            val openLogin = viewModel.shouldOpenLoginAfterImportFileSelected()
            val args = arguments
            // Bundle.getLong returns 0 for a missing key, so only a positive id scopes the import
            // to a customer.
            val customerId = args?.getLong(HistoryRecordScopeArgs.CUSTOMER_ID)?.takeIf { it > 0L }
            val context = if (customerId != null) {
                HistoryImportContext.customer(customerId)
            } else {
                // Without a customer, a non-blank biz type from the arguments is used, or
                // WORK_RECORD when there is none.
                HistoryImportContext(
                    recordBizType = args?.getString(HistoryRecordScopeArgs.RECORD_BIZ_TYPE)?.takeIf { it.isNotBlank() }
                        ?: HistoryImportContext.WORK_RECORD,
                )
            }
            viewModel.importRecordingFile(uri = uri, importContext = context)
            // A guest is sent to login after the import is handed off, and only when the host
            // activity implements RootNavController.
            if (openLogin) {
                toast(getString(R.string.history_import_guest_login_toast))
                (activity as? RootNavController)?.navigateGlobalToLogin()
            }
        }
    }

    // ----- inline playback -----

    private fun togglePlayback(row: HomeRecordRow) {
        val current = player
        // Tapping the row that is already expanded pauses or resumes the existing player. Any
        // other row releases it and starts preparing fresh audio.
        if (playbackState.isExpanded(row.recordId) && current != null) {
            if (current.isPlaying) current.pause() else current.start()
            tickHistoryPlaybackUi()
            // The playing id follows the player's new state: set after start, cleared after pause.
            updatePlayback(playbackState.copy(playingRecordId = row.recordId.takeIf { current.isPlaying }))
            return
        }
        releasePlayer()
        // The row shows as expanded and preparing while its source is resolved.
        updatePlayback(HistoryPlaybackUiState(expandedRecordId = row.recordId, preparingRecordId = row.recordId))
        // Example: tapping row A takes request 1, and tapping row B before A resolves takes
        // request 2. A's launch then sees 1 not equal to 2, deletes its prepared file and stops.
        val request = ++playbackRequest
        viewLifecycleOwner.lifecycleScope.launch {
            var prepared: File? = null
            val dataSource = runCatching {
                when (val source = resolveAudioSource(row) ?: error("audio_unavailable")) {
                    is HistoryAudioSource.Plain -> source.url
                    is HistoryAudioSource.Encrypted ->
                        encryptedAudioPlaybackPreparer.prepare(row.recordId, source.finalAudio, source.url)
                            .also { prepared = it }.absolutePath
                }
            }.getOrElse {
                updatePlayback(HistoryPlaybackUiState())
                toast(it.message.orEmpty())
                return@launch
            }
            // Also discards the result when the row was collapsed in the meantime, even if no
            // newer request was made.
            if (request != playbackRequest || playbackState.expandedRecordId != row.recordId) {
                encryptedAudioPlaybackPreparer.deletePreparedFile(prepared)
                return@launch
            }
            // The decrypted file now belongs to the current player, and releasePlayer deletes it.
            preparedEncryptedFile = prepared
            val mediaPlayer = MediaPlayer()
            player = mediaPlayer
            // Starts as soon as it is prepared. A negative duration is stored as 0, which makes
            // seekPlayback ignore seeks.
            mediaPlayer.setOnPreparedListener { prepared ->
                prepared.start()
                updatePlayback(
                    HistoryPlaybackUiState(
                        expandedRecordId = row.recordId,
                        playingRecordId = row.recordId,
                        durationMs = prepared.duration.toLong().coerceAtLeast(0L),
                    ),
                )
            }
            mediaPlayer.setOnCompletionListener {
                // The position is pinned to the duration, so the bar shows full and the row shows
                // not playing.
                updatePlayback(playbackState.copy(playingRecordId = null, positionMs = playbackState.durationMs))
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener { _, _, _ ->
                collapsePlayback()
                true
            }
            // A bad URL or file path fails here and collapses the row, which also releases the
            // player.
            runCatching {
                mediaPlayer.setDataSource(dataSource)
                mediaPlayer.prepareAsync()
            }.onFailure { collapsePlayback() }
        }
    }

    private fun seekPlayback(row: HomeRecordRow, fraction: Float) {
        val current = player ?: return
        if (!playbackState.isExpanded(row.recordId) || playbackState.durationMs <= 0L) return
        // The fraction is clamped to 0 to 1; for example, a 90000 ms duration at 0.5 seeks to
        // 45000 ms.
        val position = (playbackState.durationMs * fraction.coerceIn(0f, 1f)).toLong()
        current.seekTo(position.toInt())
        updatePlayback(playbackState.copy(positionMs = position))
    }

    private fun collapsePlayback() {
        releasePlayer()
        updatePlayback(HistoryPlaybackUiState())
    }

    private fun updatePlayback(state: HistoryPlaybackUiState) {
        playbackState = state
        // The state is kept even without a view, but it reaches the adapter only while the binding
        // exists.
        if (_binding != null) adapter.setPlaybackState(state)
    }

    private fun releasePlayer() {
        // Release errors are swallowed so that the cleanup below always runs.
        player?.let { runCatching { it.release() } }
        player = null
        encryptedAudioPlaybackPreparer.deletePreparedFile(preparedEncryptedFile)
        preparedEncryptedFile = null
    }

    /**
     * A plain URL on the row is used as it is; otherwise the record's detail says where its final
     * audio is and whether it is encrypted.
     */
    private suspend fun resolveAudioSource(row: HomeRecordRow): HistoryAudioSource? {
        row.audioUrl.trim().takeIf { it.isNotEmpty() }?.let { return HistoryAudioSource.Plain(it) }
        // A missing detail entity means there is no audio, and the caller reports it as
        // unavailable.
        val detail = recordingDetailRepository.recordsDetail(row.recordId).entity ?: return null
        val finalAudio = detail.finalAudio
        val objectUrl = finalAudio?.objectUrl?.trim().orEmpty()
        // The source is encrypted only when it is flagged and has a non-empty object URL.
        // Otherwise the object URL, then detail.url, is used as plain, and null is returned when
        // both are blank.
        if (finalAudio != null && finalAudio.encrypted && objectUrl.isNotEmpty()) {
            return HistoryAudioSource.Encrypted(objectUrl, finalAudio)
        }
        val url = objectUrl.ifEmpty { detail.url?.trim().orEmpty() }
        return url.takeIf { it.isNotEmpty() }?.let { HistoryAudioSource.Plain(it) }
    }

    private fun toast(message: String) {
        // Silent when detached or when the message is blank, so errors with empty messages show
        // nothing.
        if (isAdded && message.isNotBlank()) BeanToast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}

/*
 * Shows one generated deliverable. It reads the launch extras into fallback fields, fetches the
 * artifact detail from the server, and then shows either a generating view that polls progress or
 * a preview view that renders images, slides or a message. Once loaded, the server entity is kept
 * in detail, and most actions read it before the intent values. When no id is given or the request
 * fails, fallbackDetailEntity builds an entity from the extras instead. Asynchronous preview loads
 * are ordered by the previewLoadSeq counter, so a result is applied only if no newer load started.
 * Download, share, title edit, delete, favorite and regeneration each run in lifecycleScope and
 * report back to the caller through setResult extras.
 */
package com.bean.client.files.ui

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.data.remote.ApiConstants
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.remote.dto.DeliverableIdRequestDto
import com.bean.client.data.remote.dto.DeliverableRetryRequestDto
import com.bean.client.data.remote.dto.DeliverableTitleUpdateRequestDto
import com.bean.client.data.remote.dto.DeliverablesCreateRequest
import com.bean.client.data.remote.dto.RecordingLoadingCopyDto
import com.bean.client.data.remote.dto.RecordingLoadingCopyResponse
import com.bean.client.data.remote.dto.RecordingLoadingRequestDto
import com.bean.client.data.session.SessionRepository
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.DeliverableSourceFormatter
import com.bean.client.deliverables.DeliverableType
import com.bean.client.deliverables.DeliverablesMapper
import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.deliverables.exportUrl
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.recording.data.share.RecordingShareRepository
import com.bean.client.recording.domain.RecordingLoadingCopy
import com.bean.client.recording.domain.RecordingLoadingSection
import com.bean.client.recording.domain.RecordingLoadingTypingAction
import com.bean.client.recording.navigation.RecordingShareSheet
import com.bean.client.recording.navigation.ShareGuidePromptCardView
import com.bean.client.recording.navigation.ShareGuidePromptPointerDirection
import com.bean.client.recording.navigation.ShareGuidePromptPolicy
import com.bean.client.recording.navigation.ShareGuidePromptStore
import com.bean.client.recording.share.RecordingShareCreator
import com.bean.client.recording.ui.RecordingDetailActivity
import com.bean.client.recording.ui.RecordingDetailStreamingPlaceholderRenderer
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.shell.R as ShellR
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.presentAIProcessingAuthorizationIfNeeded
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.FrostedGlassShape
import com.bean.client.shell.ui.applyBeanAppDialogInputStyle
import com.bean.client.shell.ui.applyBeanAppOpaqueSurfaceBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.zip.ZipInputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import retrofit2.HttpException

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {

    /**
     * Assigned in onCreate right after super.onCreate. Every view access in this class goes
     * through it, so touching it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: ActivityFileDetailBinding

    @Inject lateinit var deliverablesApi: DeliverablesApiService
    @Inject lateinit var authApi: AuthApiService
    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var recordingShareRepository: RecordingShareRepository

    /**
     * Latest entity, from the server or from fallbackDetailEntity, and null until one of them
     * succeeds. Most actions read it first and use the intent-derived fields only for values it
     * lacks.
     */
    private var detail: ArtifactDetailEntityDto? = null
    /**
     * Keeps loadDetail from starting a second request while one is running.
     * refreshGeneratingDetailIfNeeded may ignore it when forced.
     */
    private var detailLoadInFlight: Boolean = false
    /**
     * Bumped by every preview load or reset. Asynchronous callbacks capture the value when they
     * start and drop their result if it has changed since. Example: an image fetch started at 3 is
     * discarded when showPreviewUnavailable has moved the counter to 4.
     */
    internal var previewLoadSeq: Long = 0L
    /**
     * The URL chosen by previewUrlFor, or the infographic image URL, for the entity currently
     * shown.
     */
    private var previewUrl: String = ""
    private var sourceUrl: String = ""
    /**
     * Comes from the intent and is never replaced by the entity's id. When blank, loadDetail
     * cannot call the server and the generating poll never runs.
     */
    private var deliverableId: String = ""
    /**
     * Starts as the intent value and is replaced only by a non-empty recordId from an entity.
     */
    private var recordId: String = ""
    /**
     * The favorite state drawn on the explore favorite button. setExploreFavorite flips it before
     * the server answers.
     */
    private var currentFavorite: Boolean = false
    /**
     * True while a favorite change is being sent. It disables the favorite button together with
     * favoriteLoginCheckInFlight.
     */
    private var favoriteMutationInFlight: Boolean = false
    /**
     * True while toggleExploreFavorite checks for a stored token, so repeated taps during that
     * check are ignored.
     */
    private var favoriteLoginCheckInFlight: Boolean = false
    /**
     * The authorization dialog currently shown, if any. presentGenerationAuthorizationIfNeeded
     * uses it to avoid stacking a second dialog.
     */
    private var aiProcessingAuthorizationDialog: Dialog? = null
    /**
     * Once a stored token has been found, this stays true and maybeShowShareGuidePrompt stops
     * asking the session repository again.
     */
    private var hasLoginSession: Boolean = false
    private var loginPromptVisible: Boolean = false
    /**
     * When true, share, download, title edit, delete and retry each stop with a toast instead of
     * acting.
     */
    private var isSampleOrGuide: Boolean = false
    private var cardType: String = ""
    /**
     * The fallback fields hold the launch extras. They fill gaps in the server entity and are the
     * only data when fallbackDetailEntity is used. An empty string means the extra was absent or
     * empty.
     */
    private var fallbackTitle: String = ""
    private var fallbackStatus: String = ""
    private var fallbackDateTime: String = ""
    private var fallbackSize: String = ""
    private var fallbackSourceText: String = ""
    private var fallbackSourceAudioStatus: String = ""
    private var fallbackRegeneratePrompt: String = ""
    /**
     * Null only when the extra is absent. An extra that is present with value 0 stays 0.
     */
    private var fallbackTemplateId: Long? = null
    /**
     * Null when the extra is absent or not positive, because 0 is the default read value.
     */
    internal var fallbackSourceSnapshotId: Int? = null
    /**
     * This and the next two Booleans are tri-state: null means the launcher did not say, and
     * configureFailedActions treats null as allowed.
     */
    private var fallbackSourceAudioPlayable: Boolean? = null
    private var fallbackRegeneratable: Boolean? = null
    private var fallbackRetryable: Boolean? = null
    private var fallbackSizeBytes: Int? = null
    /**
     * The server status string. fallbackDetailEntity prefers it over the display label held in
     * fallbackStatus.
     */
    private var fallbackRawStatus: String = ""
    private var fallbackArtifactUrl: String = ""
    private var fallbackPdfArtifactUrl: String = ""
    private var fallbackHtmlArtifactUrl: String = ""
    private var fallbackPreviewImageUrl: String = ""
    private var fallbackCoverImageUrl: String = ""
    private var fallbackFileName: String = ""
    private var fallbackPdfFileName: String = ""
    private var fallbackHtmlFileName: String = ""
    private var fallbackMimeType: String = ""
    private var fallbackTemplateCode: String = ""
    private var fallbackTemplateName: String = ""
    private var fallbackSceneId: String = ""
    private var fallbackSceneName: String = ""
    private var fallbackAssetType: String = ""
    private var fallbackAssetRefId: String = ""
    /**
     * Trimmed, non-blank badge labels. They are only drawn in explore mode, at most
     * EXPLORE_TAG_LIMIT of them.
     */
    private var fallbackPageBadges: List<String> = emptyList()
    /**
     * True only when the source extra equals "explore". It hides the editing actions and turns the
     * bottom button into a start-recording entry.
     */
    private var exploreMode: Boolean = false
    /**
     * Set by setRegenerationSubmitting. It blocks a second retry or regeneration while one is
     * being sent.
     */
    private var regenerationSubmitting: Boolean = false
    /**
     * Identity of the loading copy being animated. When it changes, the animation clock restarts.
     */
    private var generatingLoadingKey: String? = null
    private var generatingLoadingCopy: RecordingLoadingCopy? = null
    /**
     * elapsedRealtime when the current generating animation began. 0 means no session has started,
     * which stops tickGeneratingAnimation from drawing.
     */
    private var generatingLoadingStartedAtMs: Long = 0L
    /**
     * Keeps generating polls from overlapping. It is cleared in the poll's finally block.
     */
    private var generatingRefreshInFlight: Boolean = false
    private var generatingTickerJob: Job? = null
    /**
     * Last revealed-character count that was drawn. -1 forces the next render to redraw.
     */
    private var lastGeneratingFrame: Int = -1
    /**
     * Keys that have already triggered a detail reload after the typing animation finished. Each
     * key reloads at most once.
     */
    private val generatingAnimationRefreshKeys = LinkedHashSet<String>()
    /**
     * Ensures the meeting trace success event is sent at most once per activity instance.
     */
    private var deliverableOpenSucceededTraced: Boolean = false
    private var shareGuidePromptCard: ShareGuidePromptCardView? = null
    private var shareGuidePromptJob: Job? = null
    private var didShowShareGuidePromptInCurrentSession: Boolean = false
    /**
     * URLs handed to the fullscreen viewer. Their indices match the order of the preview image
     * views, so index N opens the Nth image.
     */
    private var fullscreenPreviewUrls: List<String> = emptyList()
    /**
     * Keys of product analytics events already sent by this activity instance.
     * trackProductAnalyticsOnce uses it to skip repeats.
     */
    private val trackedProductAnalyticsKeys: MutableSet<String> = LinkedHashSet()
    /**
     * Built on the first preview fetch. It follows redirects, including switches between http and
     * https, so storage URLs that redirect still return the image bytes.
     */
    private val previewHttpClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
    }
    /**
     * Lazy because it takes the activity as context. It is read and consumed by the share guide
     * prompt logic.
     */
    private val shareGuidePromptStore by lazy { ShareGuidePromptStore(this) }

    /**
     * Order matters: the binding is inflated before any view is touched, all extras are read
     * before applyPreviewContentSpacing and prepareInitialPreviewState use exploreMode and the
     * fallback fields, and the generating view is shown from the intent status before loadDetail
     * goes to the network.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeanEdgeToEdge.apply(window, true, true)
        binding = ActivityFileDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindAiDisclaimer()
        binding.shareButtonIcon.setImageResource(R.drawable.ic_files_figma_share)

        applySystemInsets()
        applyGlassSurfaces()

        // Toolbar, preview back button and generating back button all just close the screen.
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.detailBackButton.setOnClickListener { finish() }
        binding.generatingBack.setOnClickListener { finish() }
        fallbackTitle = intent.getStringExtra("title").orEmpty()
        // Uses the intent title right away, so the toolbar is not empty while the detail loads.
        binding.toolbar.title = fallbackTitle.ifEmpty { getString(R.string.file_detail_title) }
        deliverableId = intent.getStringExtra("deliverable_id").orEmpty()
        fallbackStatus = intent.getStringExtra("status").orEmpty()
        fallbackRawStatus = intent.getStringExtra("raw_status").orEmpty()
        fallbackDateTime = intent.getStringExtra("date_time").orEmpty()
        fallbackSize = intent.getStringExtra("size").orEmpty()
        fallbackSourceText = intent.getStringExtra("source_text").orEmpty()
        fallbackSourceAudioStatus = intent.getStringExtra("source_audio_status").orEmpty()
        // hasExtra is needed because getBooleanExtra cannot tell a missing extra from false, and
        // null must stay distinct from false here.
        fallbackSourceAudioPlayable =
            if (intent.hasExtra("source_audio_playable")) {
                intent.getBooleanExtra("source_audio_playable", false)
            } else {
                null
            }
        fallbackRegeneratable =
            if (intent.hasExtra("regeneratable")) {
                intent.getBooleanExtra("regeneratable", false)
            } else {
                null
            }
        fallbackRetryable =
            if (intent.hasExtra("retryable")) {
                intent.getBooleanExtra("retryable", false)
            } else {
                null
            }
        fallbackRegeneratePrompt = intent.getStringExtra("regenerate_prompt").orEmpty()
        fallbackArtifactUrl = intent.getStringExtra("artifact_url").orEmpty()
        fallbackPdfArtifactUrl = intent.getStringExtra("pdf_artifact_url").orEmpty()
        fallbackHtmlArtifactUrl = intent.getStringExtra("html_artifact_url").orEmpty()
        fallbackPreviewImageUrl = intent.getStringExtra("artifact_preview_image_url").orEmpty()
        fallbackCoverImageUrl = intent.getStringExtra("cover_image_url").orEmpty()
        fallbackFileName = intent.getStringExtra("file_name").orEmpty()
        fallbackPdfFileName = intent.getStringExtra("pdf_file_name").orEmpty()
        fallbackHtmlFileName = intent.getStringExtra("html_file_name").orEmpty()
        fallbackMimeType = intent.getStringExtra("mime_type").orEmpty()
        // The size arrives as a double. Example: 2048.0 becomes 2048, and a missing extra or 0.0
        // becomes null.
        fallbackSizeBytes = intent.getDoubleExtra("size_bytes", 0.0)
            .takeIf { it > 0.0 }
            ?.toInt()
        fallbackTemplateId = if (intent.hasExtra("template_id")) {
            intent.getLongExtra("template_id", 0L)
        } else {
            null
        }
        fallbackTemplateCode = intent.getStringExtra("template_code").orEmpty()
        fallbackTemplateName = intent.getStringExtra("template_name").orEmpty()
        fallbackSceneId = intent.getStringExtra("scene_id").orEmpty()
        fallbackSceneName = intent.getStringExtra("scene_name").orEmpty()
        fallbackAssetType = intent.getStringExtra("asset_type").orEmpty()
        fallbackAssetRefId = intent.getStringExtra("asset_ref_id").orEmpty()
        fallbackSourceSnapshotId = intent.getIntExtra("source_snapshot_id", 0).takeIf { it > 0 }
        // A missing list becomes empty, and badges that are blank after trimming are dropped.
        // Example: [" A ", "  "] becomes ["A"].
        fallbackPageBadges = intent.getStringArrayListExtra("page_badges")
            .orEmpty()
            .mapNotNull { badge -> badge.trim().ifEmpty { null } }
        currentFavorite = intent.getBooleanExtra("favorite", false)
        recordId = intent.getStringExtra("record_id").orEmpty()
        cardType = intent.getStringExtra("card_type").orEmpty()
        // Only the exact value "explore" turns on explore mode; createExploreIntent is what sets
        // it.
        exploreMode = intent.getStringExtra("source").orEmpty() == "explore"
        isSampleOrGuide = intent.getBooleanExtra("is_sample_or_guide", false)
        loginPromptVisible = intent.getBooleanExtra("login_prompt_visible", false)
        applyPreviewContentSpacing()
        prepareInitialPreviewState()

        // This listener is set again in configureSuccessActions and configureExploreActions, so
        // the click target depends on the mode.
        binding.openButton.setOnClickListener {
            downloadCurrentArtifact()
        }
        binding.shareButton.setOnClickListener { showShareSheet() }
        binding.successShareButton.setOnClickListener { showShareSheet() }
        binding.generatingShareButton.setOnClickListener { showShareSheet() }
        binding.retryButton.setOnClickListener { retryDeliverable() }
        binding.deleteButton.setOnClickListener { deleteDeliverable() }
        binding.moreButton.setOnClickListener { toggleDetailMenu() }
        binding.generatingMoreButton.setOnClickListener { toggleDetailMenu() }
        binding.detailMenuScrim.setOnClickListener { hideDetailMenu() }
        binding.viewRecordingDetail.setOnClickListener { openRecordingDetailFromGenerating() }
        binding.successViewRecordingDetail.setOnClickListener { openRecordingDetailFromGenerating() }
        binding.editTitleButton.setOnClickListener { showEditTitleDialog() }
        binding.favoriteButton.setOnClickListener { toggleExploreFavorite() }
        // Shows the generating view straight from the intent status, before the network answers,
        // so an unfinished deliverable never shows an empty preview first.
        if (fallbackStatus == "生成中" || isInProgressStatus(fallbackStatus)) {
            showGenerating(null)
        }
        // Runs last, after every listener and fallback field is in place, because its failure path
        // may render from those fields.
        loadDetail()
    }

    /**
     * Both containers get system bar padding. Clipping is then turned off so the progress content
     * can draw past its bounds.
     */
    private fun applySystemInsets() {
        BeanEdgeToEdge.applySystemBarsPadding(binding.previewContainer)
        BeanEdgeToEdge.applySystemBarsPadding(binding.generatingContainer)
        allowGeneratingLoadingOverflow()
    }

    /**
     * Uses the app's own label as the brand in the disclaimer. If reading the label throws or
     * gives a blank string, the fallback brand resource is used.
     */
    private fun bindAiDisclaimer() {
        val brandName = runCatching {
            applicationContext.applicationInfo.loadLabel(applicationContext.packageManager).toString().trim()
        }.getOrNull().orEmpty().ifBlank {
            getString(R.string.file_detail_ai_disclaimer_fallback_brand)
        }
        binding.successAiDisclaimer.text = getString(R.string.file_detail_ai_disclaimer, brandName)
    }

    /**
     * A child can draw outside its bounds only if every ancestor up to the root allows it. So
     * clipping is turned off along the whole chain, from the root through the scroll view and its
     * first child to the progress container.
     */
    private fun allowGeneratingLoadingOverflow() {
        binding.root.clipChildren = false
        binding.generatingContainer.clipChildren = false
        binding.generatingContainer.clipToPadding = false
        binding.generatingScroll.clipChildren = false
        binding.generatingScroll.clipToPadding = false
        (binding.generatingScroll.getChildAt(0) as? ViewGroup)?.apply {
            clipChildren = false
            clipToPadding = false
        }
        binding.generatingProgressContainer.clipChildren = false
        binding.generatingProgressContainer.clipToPadding = false
    }

    /**
     * Only the top padding changes: 64dp normally, 68dp in explore mode. The other three sides
     * keep their layout values.
     */
    private fun applyPreviewContentSpacing() {
        val topPadding = if (exploreMode) dp(EXPLORE_DETAIL_CONTENT_TOP_PADDING_DP) else dp(DEFAULT_DETAIL_CONTENT_TOP_PADDING_DP)
        binding.previewContent.setPadding(
            binding.previewContent.paddingLeft,
            topPadding,
            binding.previewContent.paddingRight,
            binding.previewContent.paddingBottom,
        )
    }

    /**
     * Generating controls use a 24dp radius and preview controls 20dp. Each action pill is drawn
     * as a rounded rectangle rather than the default shape.
     */
    private fun applyGlassSurfaces() {
        // Half a dp in pixels. Example: 1.5px at density 3.
        val hairlinePx = 0.5f * resources.displayMetrics.density
        binding.generatingBack.applyFrostedGlassTopIconBackground(dp(24).toFloat())
        binding.generatingActionPill.applyFrostedGlassTopIconBackground(
            dp(24).toFloat(),
            shape = FrostedGlassShape.RoundedRect,
        )
        binding.detailBackButton.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        binding.favoriteButton.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        binding.detailActionPill.applyFrostedGlassTopIconBackground(
            dp(20).toFloat(),
            shape = FrostedGlassShape.RoundedRect,
        )
        // doOnLayout waits until the menu has been measured, or runs at once if it already has, so
        // the background matches the real size.
        binding.detailMoreMenu.doOnLayout {
            applyMoreMenuGlass(hairlinePx)
        }
    }

    /**
     * Does nothing in explore mode. The scrim's visibility decides whether this shows or hides the
     * menu, and the rows are rebuilt on every opening so the export entries match the current
     * detail.
     */
    private fun toggleDetailMenu() {
        if (exploreMode) return
        val show = binding.detailMenuScrim.visibility != View.VISIBLE
        binding.detailMenuScrim.isVisible = show
        if (show) {
            bindDetailMenuRows()
            // The first positioning may use the 250dp fallback width. The doOnLayout below repeats
            // it with the measured width.
            positionDetailMoreMenu()
            val hairlinePx = 0.5f * resources.displayMetrics.density
            // Re-position once the menu has its measured size.
            binding.detailMoreMenu.doOnLayout {
                positionDetailMoreMenu()
                applyMoreMenuGlass(hairlinePx)
            }
        }
    }

    private fun hideDetailMenu() {
        binding.detailMenuScrim.isVisible = false
    }

    /**
     * Gives the menu an opaque surface with a 32dp corner radius.
     */
    private fun applyMoreMenuGlass(hairlinePx: Float) {
        binding.detailMoreMenu.applyBeanAppOpaqueSurfaceBackground(dp(32).toFloat())
    }

    /**
     * The menu's right edge is aligned with the visible anchor: the generating pill first, then
     * the preview pill, then the more button. The result is clamped to stay 20dp from the screen
     * edges and below a 52dp minimum top.
     */
    private fun positionDetailMoreMenu() {
        val anchor = when {
            binding.generatingActionPill.isVisible && binding.generatingActionPill.width > 0 ->
                binding.generatingActionPill
            binding.detailActionPill.isVisible && binding.detailActionPill.width > 0 ->
                binding.detailActionPill
            else ->
                binding.moreButton
        }

        // Both locations are on screen, so subtracting the scrim's location gives coordinates
        // inside the scrim, which is the frame the menu's margins use.
        val scrimLocation = IntArray(2)
        val anchorLocation = IntArray(2)
        binding.detailMenuScrim.getLocationOnScreen(scrimLocation)
        anchor.getLocationOnScreen(anchorLocation)

        // Worked example at density 3: menu width 750, scrim width 1080, inset 60, so maxLeft is
        // 1080 − 750 − 60 = 270. An anchor whose right edge is at 1020 gives left = 270, and top
        // is the anchor's bottom + 24, but at least 156.
        val menuWidth = binding.detailMoreMenu.width.takeIf { it > 0 } ?: dp(250)
        val scrimWidth = binding.detailMenuScrim.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        val inset = dp(20)
        val right = anchorLocation[0] - scrimLocation[0] + anchor.width
        // coerceAtLeast(inset) keeps maxLeft ≥ inset, so coerceIn below always gets a valid range
        // even when the menu is wider than the screen.
        val maxLeft = (scrimWidth - menuWidth - inset).coerceAtLeast(inset)
        val left = (right - menuWidth).coerceIn(inset, maxLeft)
        val top = (anchorLocation[1] - scrimLocation[1] + anchor.height + dp(8)).coerceAtLeast(dp(52))

        (binding.detailMoreMenu.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = android.view.Gravity.TOP or android.view.Gravity.START
            leftMargin = left
            topMargin = top
            rightMargin = 0
            binding.detailMoreMenu.layoutParams = this
        }
        // Brought to the front so it draws above the scrim's other children.
        binding.detailMoreMenu.bringToFront()
    }

    /**
     * Clears the old rows and adds one 44dp-high, full-width row per action.
     */
    private fun bindDetailMenuRows() {
        val actions = buildDetailMenuActions()
        binding.detailMoreMenu.removeAllViews()
        actions.forEach { action ->
            binding.detailMoreMenu.addView(
                detailMenuRow(action),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(44),
                ),
            )
        }
    }

    /**
     * Export entries come first, one per format allowed for the deliverable type, then "view
     * original recording", then delete. Without any entity only the last two appear.
     */
    private fun buildDetailMenuActions(): List<DetailMenuAction> {
        val entity = detail ?: fallbackDetailEntity()
        val actions = mutableListOf<DetailMenuAction>()
        if (entity != null) {
            menuExportFormats(entity).forEach { format ->
                actions += DetailMenuAction(
                    iconRes = exportMenuIcon(entity, format),
                    label = exportMenuTitle(entity, format),
                    textColor = Color.parseColor("#FF1A1A1A"),
                ) { downloadCurrentArtifact(format) }
            }
        }
        actions += DetailMenuAction(
            iconRes = R.drawable.ic_files_menu_recording,
            label = getString(R.string.file_detail_view_original_recording),
            textColor = Color.parseColor("#FF1A1A1A"),
        ) { openRecordingDetailFromGenerating() }
        // Delete uses the danger color for both icon tint and text, and calls deleteDeliverable,
        // which asks for confirmation.
        actions += DetailMenuAction(
            iconRes = R.drawable.ic_files_menu_trash,
            label = getString(R.string.file_detail_delete),
            textColor = ContextCompat.getColor(this, R.color.files_danger),
            onClick = ::deleteDeliverable,
        )
        return actions
    }

    /**
     * A tap closes the menu before running the action, so a dialog the action opens is not covered
     * by the scrim. The label doubles as the content description, and the icon is hidden from
     * accessibility.
     */
    private fun detailMenuRow(action: DetailMenuAction): View {
        return LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            isClickable = true
            isFocusable = true
            contentDescription = action.label
            foreground = selectableBorderlessItemBackground()
            setOnClickListener {
                hideDetailMenu()
                action.onClick()
            }
            addView(
                ImageView(this@FileDetailActivity).apply {
                    setImageResource(action.iconRes)
                    imageTintList = ColorStateList.valueOf(action.textColor)
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },
                LinearLayout.LayoutParams(dp(28), dp(28)),
            )
            addView(
                TextView(this@FileDetailActivity).apply {
                    text = action.label
                    includeFontPadding = false
                    setTextColor(action.textColor)
                    textSize = 17f
                    maxLines = 1
                },
                LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f,
                ).apply {
                    marginStart = dp(8)
                },
            )
        }
    }

    /**
     * Looks up the theme's borderless ripple. A resource id of 0 means the theme lacks it, and the
     * row gets no foreground.
     */
    private fun selectableBorderlessItemBackground(): Drawable? {
        val typedValue = TypedValue()
        theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
        return typedValue.resourceId.takeIf { it != 0 }?.let { ContextCompat.getDrawable(this, it) }
    }

    /**
     * Without an id, it renders from the extras or shows the failure text. With an id, it fetches
     * the detail, stores it, and then shows either the generating view or the preview. Any
     * rejection or exception first tries the fallback entity and only then shows an error.
     */
    private fun loadDetail(showProgress: Boolean = true) {
        if (deliverableId.isBlank()) {
            if (renderFallbackDetailIfAvailable()) return
            trackDeliverableOpenFailed("MISSING_DELIVERABLE_ID", "deliverableId is required")
            binding.body.text = getString(R.string.file_detail_load_failed)
            return
        }
        // Drops the call while a load is running. The running load's result will render anyway.
        if (detailLoadInFlight) return
        lifecycleScope.launch {
            // lifecycleScope runs on the main dispatcher immediately, so the flag is set before
            // launch returns. A refresh posted right after therefore sees it.
            detailLoadInFlight = true
            if (showProgress) binding.progress.visibility = View.VISIBLE
            try {
                // Gets a temporary token first when the user has none, so the detail request can
                // be authorized. A failure here throws and goes to the catch below.
                requestTemporaryTokenIfNeeded()
                val response = deliverablesApi.artifactDetail(deliverableId)
                val entity = response.entity
                // "10000" is the server's success code
                if (response.code == "10000" && entity != null) {
                    detail = entity
                    // Display status precedence: the entity status, then taskStatus, then the
                    // value already held.
                    fallbackStatus = entity.status.orEmpty()
                        .ifEmpty { entity.taskStatus.orEmpty() }
                        .ifEmpty { fallbackStatus }
                    // Title precedence: a non-blank entity title, then the file name (even if
                    // blank), then the current toolbar title.
                    binding.toolbar.title = entity.title?.takeIf { it.isNotBlank() }
                        ?: entity.fileName
                        ?: binding.toolbar.title
                    sourceUrl = entity.artifactUrl.orEmpty()
                    previewUrl = previewUrlFor(entity)
                    recordId = entity.recordId?.takeIf { it.isNotEmpty() } ?: recordId
                    cardType = entity.cardType?.takeIf { it.isNotEmpty() } ?: cardType
                    // Only the last 8 characters of the id and the first 80 of each URL are
                    // logged.
                    Log.i(
                        "FileDetailActivity",
                        "event=artifact_detail_loaded deliverableId=${deliverableId.takeLast(8)} cardType=${entity.cardType.orEmpty()} mime=${entity.mimeType.orEmpty()} status=${entity.status.orEmpty()} taskStatus=${entity.taskStatus.orEmpty()} artifactUrl=${entity.artifactUrl?.take(80).orEmpty()} previewUrl=${entity.artifactPreviewUrl?.take(80).orEmpty()} previewImageUrl=${entity.artifactPreviewImageUrl?.take(80).orEmpty()}",
                    )
                    if (isGenerating(entity)) {
                        showGenerating(entity)
                    } else {
                        showPreviewContainer()
                        renderPreview(entity)
                    }
                    return@launch
                }
                // A rejected response with usable extras still renders them. The failure is
                // tracked only when no fallback exists.
                if (renderFallbackDetailIfAvailable()) return@launch
                val code = response.code.orEmpty().ifBlank { "ARTIFACT_DETAIL_REJECTED" }
                trackDeliverableOpenFailed(code, response.msg.orEmpty())
                // If the generating view is showing, it stays up rather than being replaced by an
                // error, and the poll keeps running.
                if (binding.generatingContainer.isVisible) return@launch
                showText(response.msg?.takeIf { it.isNotBlank() } ?: getString(R.string.file_detail_load_failed))
            } catch (err: Exception) {
                if (renderFallbackDetailIfAvailable()) return@launch
                trackDeliverableOpenFailed(err.javaClass.simpleName, err.message.orEmpty())
                if (!binding.generatingContainer.isVisible) {
                    showText(err.message ?: getString(R.string.file_detail_load_failed))
                }
            } finally {
                detailLoadInFlight = false
                if (showProgress) binding.progress.visibility = View.GONE
            }
        }
    }

    /**
     * Does the same work as the success branch of loadDetail but with the entity built from the
     * extras, and stores it in detail so later actions treat it like a server result. Returns
     * false only when fallbackDetailEntity gives nothing.
     */
    private fun renderFallbackDetailIfAvailable(): Boolean {
        val entity = fallbackDetailEntity() ?: return false
        detail = entity
        fallbackStatus = entity.status.orEmpty()
            .ifEmpty { entity.taskStatus.orEmpty() }
            .ifEmpty { fallbackStatus }
        binding.toolbar.title = entity.title?.takeIf { it.isNotBlank() }
            ?: entity.fileName
            ?: binding.toolbar.title
        sourceUrl = entity.artifactUrl.orEmpty()
        previewUrl = previewUrlFor(entity)
        recordId = entity.recordId?.takeIf { it.isNotEmpty() } ?: recordId
        cardType = entity.cardType?.takeIf { it.isNotEmpty() } ?: cardType
        if (isGenerating(entity)) {
            showGenerating(entity)
        } else {
            showPreviewContainer()
            renderPreview(entity)
        }
        return true
    }

    /** 用兜底字段构造 detail；既无链接、无预览图又不在生成中时返回 null */
    private fun fallbackDetailEntity(): ArtifactDetailEntityDto? {
        // Preview precedence is the preview image extra, then the cover image. The raw server
        // status is preferred to the display label and fills both status and taskStatus. Every
        // blank value becomes null.
        val artifactUrl = fallbackArtifactUrl.trim()
        val preview = fallbackPreviewImageUrl.trim().ifEmpty {
            fallbackCoverImageUrl.trim()
        }
        val status = fallbackRawStatus.trim().ifEmpty { fallbackStatus.trim() }
        val inProgress = isInProgressStatus(status) || fallbackStatus == "生成中"

        if (artifactUrl.isBlank() && preview.isBlank() && !inProgress) return null

        // The first seven arguments are positional; the rest are named, and all come from the
        // fallback fields.
        return ArtifactDetailEntityDto(
            null,
            null,
            artifactUrl.ifBlank { null },
            fallbackPdfArtifactUrl.trim().ifBlank { null },
            fallbackHtmlArtifactUrl.trim().ifBlank { null },
            null,
            preview.ifBlank { null },
            cardType = cardType.trim().ifEmpty { null },
            deliverableId = deliverableId.trim().ifEmpty { null },
            fileName = fallbackFileName.trim().ifEmpty { null },
            pdfFileName = fallbackPdfFileName.trim().ifEmpty { null },
            htmlFileName = fallbackHtmlFileName.trim().ifEmpty { null },
            mimeType = fallbackMimeType.trim().ifEmpty { null },
            recordId = recordId.trim().ifEmpty { null },
            sourceAudioStatus = fallbackSourceAudioStatus.trim().ifEmpty { null },
            sourceAudioPlayable = fallbackSourceAudioPlayable,
            regeneratable = fallbackRegeneratable,
            retryable = fallbackRetryable,
            sizeBytes = fallbackSizeBytes,
            status = status.ifEmpty { null },
            taskStatus = status.ifEmpty { null },
            time = fallbackDateTime.trim().ifEmpty { null },
            title = fallbackTitle.trim().ifEmpty { null },
            sourceText = fallbackSourceText.trim().ifEmpty { null },
            fileSizeText = fallbackSize.trim().ifEmpty { null },
            templateId = fallbackTemplateId,
            templateCode = fallbackTemplateCode.trim().ifEmpty { null },
            templateName = fallbackTemplateName.trim().ifEmpty { null },
            sceneId = fallbackSceneId.trim().ifEmpty { null },
            sceneName = fallbackSceneName.trim().ifEmpty { null },
            regeneratePrompt = fallbackRegeneratePrompt.trim().ifEmpty { null },
        )
    }

    /**
     * Always draws the header first. A failed entity then shows the failure message with retry
     * actions. Otherwise the success actions are set up and the content is chosen in this order:
     * missing preview URL, infographic, slides, then document.
     */
    private fun renderPreview(entity: ArtifactDetailEntityDto) {
        showPreviewContainer()
        // The AI disclaimer appears only in the preview state; showGenerating hides it again.
        binding.successAiDisclaimer.visibility = View.VISIBLE
        renderSuccessHeader(entity)
        
        val isFailedEntity = isFailed(entity)
        if (isFailedEntity) {
            configureFailedActions()
            trackDeliverableOpenFailed(
                errorCode = "ARTIFACT_FAILED",
                errorMessage = entity.taskStatus.orEmpty().ifBlank { entity.status.orEmpty() }
            )
            showText(getString(R.string.file_detail_failed_message))
            return
        }
        configureSuccessActions()

        // The URL is recomputed from this entity rather than read from the field, because callers
        // may pass an entity other than the stored one.
        val url = previewUrlFor(entity)
        previewUrl = url
        if (url.isBlank()) {
            showPreviewUnavailable("ARTIFACT_PREVIEW_MISSING")
            return
        }
        // Success is tracked as soon as a preview URL exists, before any image finishes loading.
        trackDeliverableOpenSucceeded(entity)
        if (isInfographic(entity)) {
            renderInfographicPreview(entity)
            return
        }
        if (isPpt(entity)) {
            renderPptPreview(entity)
            return
        }
        renderDocumentPreview(entity, url)
    }

    /**
     * Fills the header from the extras and hides every preview surface, so the first frame shows
     * the title and time without stale content.
     */
    private fun prepareInitialPreviewState() {
        binding.body.text = ""
        binding.textContainer.visibility = View.GONE
        binding.webPreviewContainer.visibility = View.GONE
        binding.webPreview.visibility = View.GONE
        binding.imagePreview.visibility = View.GONE
        binding.multiImagePreview.visibility = View.GONE
        binding.multiImagePreview.removeAllViews()
        binding.successAiDisclaimer.visibility = View.GONE
        clearFullscreenPreviewTargets()
        
        binding.successTitle.text = fallbackTitle
        binding.successTime.text = fallbackDateTime
        
        // The source label and the size text are trimmed, blanks are dropped, and the rest is
        // joined by a space. Example: if the size extra is blank, only the source label remains.
        val sizeParts = listOf(
            DeliverableSourceFormatter.sourceLabel(fallbackSourceText, recordId),
            fallbackSize
        ).map { it.trim() }.filter { it.isNotEmpty() }
        binding.successSize.text = sizeParts.joinToString(" ")
        
        binding.successTags.removeAllViews()
        binding.successTags.visibility = View.GONE
        binding.successMetaRow.visibility = if (exploreMode) View.GONE else View.VISIBLE
        binding.favoriteButton.visibility = View.GONE
        // Hidden when there is no time or in explore mode, so an empty line takes no space.
        binding.successTime.visibility = if (fallbackDateTime.isBlank() || exploreMode) View.GONE else View.VISIBLE
        binding.successSize.visibility = if (binding.successSize.text.isBlank() || exploreMode) View.GONE else View.VISIBLE
    }

    private fun renderDocumentPreview(entity: ArtifactDetailEntityDto, url: String) {
        // A PDF without a preview image, previewed through the artifact itself, has no preview to show
        val noPreviewImage = entity.primaryPreviewImageUrl.isBlank()
        // The message is shown only when the preview URL is the artifact URL itself. A separate
        // preview URL goes on to image detection.
        if (isPdf(entity) && noPreviewImage && url == entity.artifactUrl.orEmpty()) {
            showPreviewUnavailable("ARTIFACT_PREVIEW_UNSUPPORTED")
            return
        }

        renderImageOrWebPreview(entity, url)
    }

    /**
     * Treats the URL as an image if any of four signals matches: it is one of the entity's preview
     * image URLs, the MIME type starts with image/, the card type contains "image", or the URL
     * path ends in an image extension. Anything else shows the unsupported message.
     */
    private fun renderImageOrWebPreview(entity: ArtifactDetailEntityDto, url: String) {
        val mime = entity.mimeType.orEmpty().lowercase(Locale.US)
        val inferredImage = isImagePreviewUrl(entity, url) || mime.startsWith("image/") || entity.cardType.orEmpty().lowercase(Locale.US).contains("image") || url.looksLikeImageUrl()
        binding.textContainer.visibility = View.GONE

        when {
            inferredImage -> showSingleImagePreview(url)
            else -> showPreviewUnavailable("ARTIFACT_PREVIEW_UNSUPPORTED")
        }
    }

    private fun renderPptPreview(entity: ArtifactDetailEntityDto) {
        // 优先用详情里的 deliverableId，其次用页面记下的 deliverableId
        val rawDeliverableId = entity.deliverableId?.trim().orEmpty()
            .ifEmpty { deliverableId.trim() }

        // Without any deliverable id the page-image request cannot be made, so it goes straight to
        // the fallback chain.
        if (rawDeliverableId.isBlank()) {
            renderPptFallbackPreview(entity)
            return
        }

        // 递增加载序号，异步结果返回时据此丢弃过期的结果
        val loadSeq = ++previewLoadSeq
        // Shows the extracting text while the page images are requested.
        showTextInPreviewContainer(getString(R.string.file_detail_preview_extracting))
        lifecycleScope.launch {
            // Any exception yields an empty list, which leads to the fallback preview. URLs are
            // trimmed, blanks dropped, and duplicates removed while keeping their first order.
            val imageUrls = runCatching {
                deliverablesApi.presentationPreviewImages(rawDeliverableId).pageEntity()?.images.orEmpty().mapNotNull { it.imageUrl }
            }.getOrDefault(emptyList())
                .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
                .distinct()

            withContext(Dispatchers.Main.immediate) {
                // Applies the result only if the activity is alive and no newer preview load began
                // after this one.
                if (!isFinishing && !isDestroyed && loadSeq == previewLoadSeq) {
                    if (imageUrls.isNotEmpty()) {
                        // Used for its container setup: it shows the list and hides the other
                        // surfaces. Its placeholder images are cleared on the next line before the
                        // page images are added.
                        showFigmaFallbackPreviewList()
                        val multiContainer = binding.multiImagePreview.also { it.removeAllViews() }
                        // Each page view is as tall as 9/21 of the screen width. Example: a
                        // 1080px-wide screen gives 462px.
                        val widthPx = resources.displayMetrics.widthPixels

                        imageUrls.forEachIndexed { index, pageUrl ->
                            val singleImage =
                                com.google.android.material.imageview.ShapeableImageView(this@FileDetailActivity).apply {
                                    layoutParams = android.widget.LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        (widthPx * 9f / 21f).toInt()
                                    ).apply {
                                        // 16dp between pages, with no margin after the last one.
                                        bottomMargin = dp(if (index == imageUrls.lastIndex) 0 else 16)
                                    }
                                    scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
                                    shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                                        .setAllCornerSizes(dp(12).toFloat())
                                        .build()
                                }
                            // Each request carries the storage headers computed for its own URL,
                            // so pages on different hosts get the right headers.
                            Coil.imageLoader(singleImage.context).enqueue(
                                ImageRequest.Builder(singleImage.context).data(pageUrl).target(singleImage)
                                    .headers(OssRequestHeaders.coilHeadersForUrl(this@FileDetailActivity, pageUrl, "file_detail_ppt_preview_image"))
                                    .build(),
                            )
                            multiContainer.addView(singleImage)
                        }
                    } else {
                        renderPptFallbackPreview(entity)
                    }
                }
            }
        }
    }

    /**
     * Fallback order: the artifact file itself if a URL exists, then the entity's preview image,
     * then the entity cover, then the extras' preview and cover images, and finally the bundled
     * placeholder slides.
     */
    private fun renderPptFallbackPreview(entity: ArtifactDetailEntityDto) {
        val artifactUrl = entity.artifactUrl.orEmpty().trim()
        if (artifactUrl.isNotEmpty()) {
            renderPptImagesFromArtifact(artifactUrl)
            return
        }
        val imageUrl = entity.primaryPreviewImageUrl
            .ifEmpty { entity.coverImageUrl.orEmpty() }
            .ifEmpty { fallbackPreviewImageUrl }
            .ifEmpty { fallbackCoverImageUrl }
        if (imageUrl.isNotBlank()) {
            showSingleImagePreview(imageUrl)
        } else {
            showFigmaFallbackPreviewList()
        }
    }

    /**
     * The product view event is sent once per deliverable key. The meeting trace event is sent
     * once per activity instance, guarded by deliverableOpenSucceededTraced.
     */
    private fun trackDeliverableOpenSucceeded(entity: ArtifactDetailEntityDto) {
        trackProductAnalyticsOnce(
            key = "product_result:${entity.deliverableId.orEmpty().ifEmpty { deliverableId }}",
            event = "product_result_view",
            props = productAnalyticsProperties(entity) + mapOf(
                "front_status" to "success",
            ),
        )
        if (deliverableOpenSucceededTraced) return
        deliverableOpenSucceededTraced = true
        // Every id falls back to the activity's own value when the entity leaves it empty. The
        // artifact type is the MIME type, then the entity card type, then the stored card type.
        MeetingTrace.track(
            MeetingTraceEvent(
                eventName = "deliverable_open_succeeded",
                traceId = MeetingTrace.traceIdForRecord(entity.recordId.orEmpty().ifEmpty { recordId }),
                recordId = entity.recordId.orEmpty().ifEmpty { recordId },
                deliverableId = entity.deliverableId.orEmpty().ifEmpty { deliverableId },
                triggerSource = "MANUAL_DELIVERABLE",
                cardType = entity.cardType.orEmpty().ifEmpty { cardType },
                stage = "DELIVERABLE",
                status = "SUCCEEDED",
                attrs = mapOf("artifact_type" to entity.mimeType.orEmpty().ifBlank { entity.cardType.orEmpty().ifBlank { cardType } }),
            ),
        )
    }

    /**
     * The product event is sent once per key. The meeting trace event has no guard and is sent on
     * every call.
     */
    private fun trackDeliverableOpenFailed(errorCode: String, errorMessage: String) {
        trackProductAnalyticsOnce(
            key = "product_failed:${deliverableId.ifBlank { errorCode }}",
            event = "product_generate_failed_view",
            props = productAnalyticsProperties(detail) + mapOf(
                "front_status" to "failed",
                "error_code" to errorCode,
                "error_message" to errorMessage.take(120),
            ),
        )
        MeetingTrace.track(
            MeetingTraceEvent(
                eventName = "deliverable_open_failed",
                traceId = MeetingTrace.traceIdForRecord(recordId),
                recordId = recordId,
                deliverableId = deliverableId,
                triggerSource = "MANUAL_DELIVERABLE",
                cardType = cardType,
                stage = "DELIVERABLE",
                status = "FAILED",
                errorCode = errorCode.ifBlank { "DELIVERABLE_OPEN_FAILED" },
                errorMessage = errorMessage,
                attrs = mapOf("artifact_type" to detail?.mimeType.orEmpty().ifBlank { cardType }),
            ),
        )
    }

    /**
     * Infographics show only an image. If no image-like URL exists, the missing message appears
     * instead of the raw artifact.
     */
    private fun renderInfographicPreview(entity: ArtifactDetailEntityDto) {
        val image = infographicImageFallbackUrl(entity)
        previewUrl = image
        if (image.isNotBlank()) {
            Log.i(TAG, "event=infographic_image_preview url=${image.take(80)}")
            showSingleImagePreview(image)
        } else {
            showPreviewUnavailable("INFOGRAPHIC_PREVIEW_MISSING")
        }
    }

    /**
     * Hides all other surfaces and gives the view a 196dp starting height.
     * loadImagePreviewWithAuth later resizes it to the bitmap's aspect ratio.
     */
    private fun showSingleImagePreview(url: String) {
        binding.textContainer.isVisible = false
        binding.webPreviewContainer.isVisible = false
        binding.webPreview.isVisible = false
        binding.multiImagePreview.isVisible = false
        binding.multiImagePreview.removeAllViews()
        binding.imagePreview.isVisible = true
        binding.imagePreview.adjustViewBounds = true
        binding.imagePreview.scaleType = ImageView.ScaleType.FIT_CENTER
        binding.imagePreview.layoutParams = binding.imagePreview.layoutParams.apply {
            height = dp(196)
        }
        fullscreenPreviewUrls = listOf(url)
        enableFullscreenPreview(binding.imagePreview, 0)
        loadImagePreviewWithAuth(url)
    }

    /**
     * One view per non-blank URL, each loaded by Coil with storage headers and a placeholder on
     * error. Each view grows to its image's aspect ratio once loaded.
     */
    private fun renderRemoteImagePreviewList(urls: List<String>) {
        // Trimmed and without blanks, so the index given to each view matches
        // fullscreenPreviewUrls.
        val safeUrls = urls.mapNotNull { it.trim().takeIf { url -> url.isNotEmpty() } }
        binding.textContainer.isVisible = false
        binding.webPreviewContainer.isVisible = false
        binding.webPreview.isVisible = false
        binding.imagePreview.isVisible = false
        binding.multiImagePreview.isVisible = true
        binding.multiImagePreview.removeAllViews()
        fullscreenPreviewUrls = safeUrls
        safeUrls.forEachIndexed { index, url ->
            val image = previewImageView(index)
            enableFullscreenPreview(image, index)
            binding.multiImagePreview.addView(image)
            val loader = Coil.imageLoader(image.context)
            loader.enqueue(
                ImageRequest.Builder(image.context)
                    .data(url)
                    .target(image)
                    .apply {
                        headers(OssRequestHeaders.coilHeadersForUrl(this@FileDetailActivity, url, "file_detail_ppt_preview_image"))
                        placeholder(R.drawable.ic_files_image_placeholder)
                        error(R.drawable.ic_files_image_placeholder)
                        crossfade(true)
                        // Resizes only on success. A failed load keeps the placeholder at the
                        // default height.
                        listener(
                            onSuccess = { _, result ->
                                updatePreviewImageHeight(image, result.drawable)
                            },
                        )
                    }
                    .build(),
            )
        }
        // Checked after the views exist, because the prompt requires visible preview content.
        maybeShowShareGuidePrompt()
    }

    /**
     * Bumps the counter so any pending image load is ignored, and sets up the list container. The
     * extracting message shown after that hides the list again, so the message is what stays
     * visible.
     */
    private fun renderPptImagesFromArtifact(url: String) {
        previewLoadSeq++
        binding.webPreviewContainer.isVisible = false
        binding.webPreview.isVisible = false
        binding.imagePreview.isVisible = false
        binding.textContainer.isVisible = false
        binding.multiImagePreview.isVisible = true
        binding.multiImagePreview.removeAllViews()
        showTextInPreviewContainer(getString(R.string.file_detail_preview_extracting))
        lifecycleScope.launch {
        }
    }

    /**
     * Shows three bundled placeholder images at a fixed 196dp with center crop. They open
     * fullscreen through android.resource URIs, since the viewer takes string URLs.
     */
    fun showFigmaFallbackPreviewList() {
        previewLoadSeq++
        binding.webPreviewContainer.isVisible = false
        binding.webPreview.isVisible = false
        binding.imagePreview.isVisible = false
        binding.textContainer.isVisible = false
        binding.multiImagePreview.isVisible = true
        binding.multiImagePreview.removeAllViews()
        val resources = listOf(
            R.drawable.files_figma_result_cover_ppt,
            R.drawable.files_figma_result_slide_iceberg,
            R.drawable.files_figma_result_slide_iceberg,
        )
        fullscreenPreviewUrls = resources.map { resourceImageUri(it) }
        resources.forEachIndexed { index, res ->
            binding.multiImagePreview.addView(previewImageView(index, 196).apply {
                setImageResource(res)
                enableFullscreenPreview(this, index)
            })
        }
        maybeShowShareGuidePrompt()
    }

    /**
     * Without a fixed height the view keeps the image's aspect ratio (FIT_CENTER,
     * adjustViewBounds) and starts at 196dp. With one it fills that height using CENTER_CROP. The
     * outline clips the content to the card background's shape.
     */
    private fun previewImageView(index: Int, fixedHeightDp: Int? = null): ImageView {
        return ImageView(this).apply {
            adjustViewBounds = fixedHeightDp == null
            scaleType = if (fixedHeightDp == null) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
            setBackgroundResource(R.drawable.bg_file_detail_preview_card)
            clipToOutline = true
            contentDescription = getString(R.string.file_detail_preview_desc)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(fixedHeightDp ?: 196),
            ).apply {
                // Every view after the first gets a 10dp gap above it.
                if (index > 0) topMargin = dp(10)
            }
        }
    }

    private fun enableFullscreenPreview(imageView: ImageView, index: Int) {
        imageView.isClickable = true
        imageView.isFocusable = true
        imageView.setOnClickListener { openFullscreenImagePreview(index) }
    }

    /**
     * Indices refer to the list after blank URLs are removed. An index out of range, such as
     * tapping a view whose URL list was reset, does nothing.
     */
    private fun openFullscreenImagePreview(index: Int) {
        val urls = fullscreenPreviewUrls
            .mapNotNull { it.trim().takeIf { url -> url.isNotEmpty() } }
        if (index !in urls.indices) return
        FullscreenImageViewerActivity.start(this, urls, index)
    }

    /**
     * Only the single image view's tap handler is removed. The list views are dropped elsewhere
     * with removeAllViews.
     */
    private fun clearFullscreenPreviewTargets() {
        fullscreenPreviewUrls = emptyList()
        binding.imagePreview.setOnClickListener(null)
        binding.imagePreview.isClickable = false
        binding.imagePreview.isFocusable = false
    }

    /**
     * Drawables without an intrinsic size report -1, which the next overload rejects, so the
     * height stays unchanged.
     */
    internal fun updatePreviewImageHeight(imageView: ImageView, drawable: Drawable?) {
        drawable ?: return
        updatePreviewImageHeight(
            imageView = imageView,
            sourceWidth = drawable.intrinsicWidth,
            sourceHeight = drawable.intrinsicHeight,
        )
    }

    /**
     * Height = target width × source height / source width, at least 196dp. Example at density 3:
     * width 1000 and a 1600×900 image give 562, which is raised to 588.
     */
    internal fun updatePreviewImageHeight(imageView: ImageView, sourceWidth: Int, sourceHeight: Int) {
        if (sourceWidth <= 0 || sourceHeight <= 0) return
        // Width precedence: the view's own width, then the preview card's width, then the screen
        // width minus 28dp.
        val applyHeight = {
            val targetWidth = imageView.width.takeIf { it > 0 }
                ?: binding.successPreviewCard.width.takeIf { it > 0 }
                ?: resources.displayMetrics.widthPixels - dp(28)
            val imageHeight = (targetWidth * sourceHeight.toFloat() / sourceWidth.toFloat())
                .toInt()
                .coerceAtLeast(dp(196))
            imageView.layoutParams = imageView.layoutParams.apply { height = imageHeight }
        }
        // Applies at once if any width is known or the view has already settled its layout.
        // Otherwise it waits for the next layout pass.
        if (imageView.width > 0 || binding.successPreviewCard.width > 0) {
            applyHeight()
        } else if (imageView.isLaidOut && !imageView.isLayoutRequested) {
            applyHeight()
        } else {
            // The listener removes itself on its first call, so the height is applied only once.
            imageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    applyHeight()
                }
            })
        }
    }

    /**
     * Hides every image surface and shows only the text. Tap targets are cleared so a stale URL
     * cannot open fullscreen.
     */
    private fun showTextInPreviewContainer(text: String) {
        binding.webPreviewContainer.visibility = View.GONE
        binding.webPreview.visibility = View.GONE
        binding.imagePreview.visibility = View.GONE
        binding.multiImagePreview.visibility = View.GONE
        binding.textContainer.visibility = View.VISIBLE
        clearFullscreenPreviewTargets()
        binding.body.text = text
    }

    /**
     * Bumping the counter first means a pending image load cannot replace the message later. Each
     * call also records an open failure.
     */
    private fun showPreviewUnavailable(
        errorCode: String,
        message: String = getString(R.string.file_detail_preview_missing)
    ) {
        previewLoadSeq++
        trackDeliverableOpenFailed(errorCode, message)
        showTextInPreviewContainer(message)
    }

    /**
     * Loads the preview image bytes with auth headers; results of superseded loads are dropped.
     */
    private fun loadImagePreviewWithAuth(url: String) {
        // Takes the new counter value and shows the placeholder until the bytes arrive.
        val seq = ++previewLoadSeq
        binding.imagePreview.setImageResource(R.drawable.ic_files_image_placeholder)
        lifecycleScope.launch {
            val bytes = withContext(Dispatchers.IO) { fetchPreviewBytes(url) }
            // Checked after the network call because another preview may have started while it
            // ran.
            if (seq != previewLoadSeq) return@launch
            // Null means the request failed or was not 2xx. An empty body is treated the same way.
            if (bytes == null || bytes.isEmpty()) {
                showPreviewUnavailable("preview_image_empty")
                return@launch
            }
            Glide.with(this@FileDetailActivity)
                .asBitmap()
                .load(bytes)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        // Checked again because Glide decodes asynchronously and a newer load may
                        // have begun during decoding.
                        if (seq != previewLoadSeq) return
                        binding.imagePreview.setImageBitmap(resource)
                        updatePreviewImageHeight(binding.imagePreview, resource.width, resource.height)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (seq != previewLoadSeq) return
                        showPreviewUnavailable("preview_image_load_failed")
                    }
                })
        }
    }

    /**
     * OkHttp's execute() blocks, so this must run off the main thread; loadImagePreviewWithAuth
     * calls it on Dispatchers.IO. Returns null on any non-2xx status or exception, after logging.
     */
    internal fun fetchPreviewBytes(url: String): ByteArray? {
        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "image/*,*/*")
        // Adds whatever headers OssRequestHeaders gives for this URL, before the optional
        // Authorization header.
        OssRequestHeaders.forUrl(
            this,
            url,
            "file_detail_preview_bytes"
        ).forEach { (name, value) ->
            request.header(name, value)
        }
        // A null or blank token sends no Authorization header at all, and the token goes only to
        // the app's own backend host, never to a storage or third-party image host.
        AuthTokenHolder.get()?.trim()?.takeIf { it.isNotEmpty() && OssRequestHeaders.isBackendUrl(this, url) }?.let {
            request.header("Authorization", "Bearer $it")
        }
        return runCatching {
            // use() closes the response on every path. A non-success status returns null without
            // reading the body.
            previewHttpClient.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("FileDetailActivity", "event=preview_image_response_failed code=${response.code} url=${url.take(80)}")
                    return@use null
                }
                response.body?.bytes()
            }
        }.onFailure { error ->
            Log.w("FileDetailActivity", "event=preview_image_request_failed message=${error.message ?: ""} url=${url.take(80)}", error)
        }.getOrNull()
    }

    /**
     * Title, time and footer fall back to the extras when the entity lacks them. In explore mode
     * the time, size and meta row are hidden.
     */
    private fun renderSuccessHeader(entity: ArtifactDetailEntityDto) {
        binding.successTitle.text = entity.title?.trim()?.ifEmpty { null }
            ?: fallbackTitle.ifEmpty { getString(R.string.file_detail_title) }
        // Entity times go through DeliverablesMapper.formatDateTime. The extras time is shown as
        // given.
        binding.successTime.text = entity.time?.trim()?.ifEmpty { null }
            ?.let { DeliverablesMapper.formatDateTime(it) }
            ?: fallbackDateTime
        // The size extra takes precedence. If it is empty, the entity's size text is used, then
        // the formatted byte count. Example: 1536 bytes gives "1.5K".
        val sizeText = fallbackSize.ifEmpty {
            entity.fileSizeText?.trim()?.ifEmpty { null }
                ?: formatSizeBytes(entity.sizeBytes)
        }
        val sourceLabel = detailSourceLabel(entity)
        val footerText = listOf(sourceLabel, sizeText)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        binding.successSize.text = footerText
        // The meta row appears when there is a footer or a time, but never in explore mode.
        binding.successMetaRow.visibility = if (
            !exploreMode && (footerText.isNotEmpty() || binding.successTime.text.isNotBlank())
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.successSize.visibility = if (!exploreMode && footerText.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.successTime.visibility = if (exploreMode) View.GONE else View.VISIBLE
        renderExploreTags()
    }

    /**
     * Explore mode gets its own layout. Otherwise the preview pill, share, edit, more and retry
     * controls are shown and the bottom open button is hidden.
     */
    private fun configureSuccessActions() {
        if (exploreMode) {
            configureExploreActions()
            return
        }
        configureDefaultBottomActionSizing()
        binding.detailActionPill.visibility = View.VISIBLE
        binding.favoriteButton.visibility = View.GONE
        binding.successShareButton.visibility = View.VISIBLE
        binding.editTitleButton.visibility = View.VISIBLE
        binding.moreButton.visibility = View.VISIBLE
        binding.retryButton.visibility = View.VISIBLE
        binding.shareButton.visibility = View.VISIBLE
        binding.actionButtonGap.visibility = View.VISIBLE
        // The button is hidden but still labeled "download" with a download handler, and
        // configureDefaultBottomActionSizing keeps whatever label is set here.
        binding.openButton.visibility = View.GONE
        val downloadLabel = getString(R.string.file_detail_download)
        configureOpenButtonContent(
            text = downloadLabel,
            textColor = 0xFF000000.toInt(),
            iconResId = null,
            includeFontPadding = true
        )
        binding.openButton.setOnClickListener {
            downloadCurrentArtifact()
        }
    }

    /**
     * A synchronous gate runs first: not a sample, allowed by policy, not already shown in this
     * session, still wanted by the store, and content visible. The rest runs in a coroutine that
     * checks the login session, waits PROMPT_DELAY_MS, and checks again before showing the card.
     */
    internal fun maybeShowShareGuidePrompt() {
        if (isSampleOrGuide ||
            !ShareGuidePromptPolicy.shouldShowForDetail(
                isSampleOrGuide = isSampleOrGuide,
                loginPromptVisible = loginPromptVisible,
            ) ||
            didShowShareGuidePromptInCurrentSession ||
            !shareGuidePromptStore.shouldShowShareGuidePrompt ||
            !hasFinalPreviewContent()
        ) {
            return
        }
        // The flag is set before launching so a second call during the wait cannot start another
        // prompt. It is reset only on the paths that may be retried later.
        didShowShareGuidePromptInCurrentSession = true
        shareGuidePromptJob?.cancel()
        shareGuidePromptJob = lifecycleScope.launch {
            if (!hasLoginSession) {
                // Only queried while false. A failed lookup counts as no session.
                hasLoginSession = runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)
            }
            if (!ShareGuidePromptPolicy.shouldShowForDetail(
                    hasLoginSession = hasLoginSession,
                    isSampleOrGuide = isSampleOrGuide,
                    loginPromptVisible = loginPromptVisible,
                )
            ) {
                // Reset so a later call, for example after login, can try again.
                didShowShareGuidePromptInCurrentSession = false
                return@launch
            }
            // After the delay the activity may be finishing or the policy may say no, so every
            // condition is checked again before showing.
            delay(ShareGuidePromptPolicy.PROMPT_DELAY_MS)
            if (isFinishing || isDestroyed || !ShareGuidePromptPolicy.shouldShowForDetail(
                    hasLoginSession = hasLoginSession,
                    isSampleOrGuide = isSampleOrGuide,
                    loginPromptVisible = loginPromptVisible,
                )
            ) {
                return@launch
            }

            if (!shareGuidePromptStore.shouldShowShareGuidePrompt) {
                return@launch
            }
            if (!hasFinalPreviewContent()) {
                didShowShareGuidePromptInCurrentSession = false
                return@launch
            }

            // The card is placed in the preview container and points down at the success share
            // button. Tapping share consumes the prompt in the store, removes the card and opens
            // the share sheet.
            shareGuidePromptCard = ShareGuidePromptCardView.showIn(
                parent = binding.previewContainer,
                peakAnchorView = binding.successShareButton,
                pointerDirection = ShareGuidePromptPointerDirection.Down,
                topMarginDp = FILE_DETAIL_SHARE_GUIDE_TOP_MARGIN_DP,
                onShare = {
                    shareGuidePromptStore.consumeShareGuidePrompt()
                    dismissShareGuidePromptCard()
                    showShareSheet()
                },
                onClose = {
                    shareGuidePromptCard = null
                },
            )
        }
    }

    /**
     * True when the single image has a drawable, the list has at least one view, or the web
     * preview is showing.
     */
    private fun hasFinalPreviewContent(): Boolean {
        return (binding.imagePreview.isVisible && binding.imagePreview.drawable != null) ||
            (binding.multiImagePreview.isVisible && binding.multiImagePreview.childCount > 0) ||
            (binding.webPreviewContainer.isVisible && binding.webPreview.isVisible)
    }

    /**
     * Shows the same controls as success, but retry is enabled only when both flags allow it.
     * Disabled retry is drawn at 45% opacity.
     */
    private fun configureFailedActions() {
        if (exploreMode) {
            configureExploreActions()
            return
        }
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
        // Elvis binds tighter than !=, so this reads (detail?.retryable ?: fallbackRetryable) !=
        // false. Only an explicit false disables. Example: detail null and no extra gives null !=
        // false, which is true.
        val retryable = detail?.retryable ?: fallbackRetryable != false
        val regeneratable = detail?.regeneratable ?: fallbackRegeneratable != false
        binding.retryButton.isEnabled = retryable && regeneratable
        binding.retryButton.alpha = if (binding.retryButton.isEnabled) 1f else 0.45f
        binding.retryButton.contentDescription = getString(R.string.file_detail_retry)
    }

    /**
     * Hides every editing and sharing control and the metadata. It shows the favorite button and a
     * full-width start-recording button that hands off to the voice tab.
     */
    private fun configureExploreActions() {
        cancelShareGuidePrompt()
        binding.detailActionPill.visibility = View.GONE
        binding.favoriteButton.visibility = View.VISIBLE
        binding.detailMenuScrim.visibility = View.GONE
        binding.successShareButton.visibility = View.GONE
        binding.editTitleButton.visibility = View.GONE
        binding.moreButton.visibility = View.GONE
        binding.retryButton.visibility = View.GONE
        binding.shareButton.visibility = View.GONE
        binding.actionButtonGap.visibility = View.GONE
        binding.successTime.visibility = View.GONE
        binding.successSize.visibility = View.GONE
        binding.successMetaRow.visibility = View.GONE
        binding.openButton.visibility = View.VISIBLE
        configureOpenButtonContent(
            getString(R.string.file_detail_start_recording),
            Color.WHITE,
            null,
            includeFontPadding = false,
        )
        binding.openButton.setBackgroundResource(R.drawable.bg_file_detail_primary_cta)
        binding.actions.apply {
            // 14dp left and 20dp right padding, in a bar 70dp tall.
            setPadding(dp(14), paddingTop, dp(20), dp(10))
            updateLayoutParams<FrameLayout.LayoutParams> { height = dp(70) }
        }
        binding.openButton.updateLayoutParams<LinearLayout.LayoutParams> { height = dp(40) }
        binding.openButton.setOnClickListener { openVoiceTabFromExplorePreview() }
        updateExploreFavoriteButton()
    }

    /**
     * Resets the default bar to 74dp with 20dp side padding. The label keeps its current text and
     * color and the icon is removed.
     */
    private fun configureDefaultBottomActionSizing() {
        binding.actions.apply {
            setPadding(dp(20), paddingTop, dp(20), dp(10))
            updateLayoutParams<FrameLayout.LayoutParams> { height = dp(74) }
        }
        binding.openButton.updateLayoutParams<LinearLayout.LayoutParams> { height = dp(40) }
        configureOpenButtonContent(
            binding.openButtonLabel.text,
            binding.openButtonLabel.currentTextColor,
            iconResId = null,
            includeFontPadding = true,
        )
    }

    /**
     * A null iconResId hides the icon and removes its 6dp end margin, so the label stays centered.
     */
    private fun configureOpenButtonContent(
        text: CharSequence,
        textColor: Int,
        iconResId: Int?,
        includeFontPadding: Boolean,
    ) {
        binding.openButtonLabel.apply {
            this.text = text
            setTextColor(textColor)
            textSize = 14f
            this.includeFontPadding = includeFontPadding
        }
        binding.openButtonIcon.visibility = if (iconResId == null) View.GONE else View.VISIBLE
        binding.openButtonIcon.updateLayoutParams<LinearLayout.LayoutParams> {
            marginEnd = if (iconResId == null) 0 else dp(6)
        }
        if (iconResId != null) binding.openButtonIcon.setImageResource(iconResId)
    }

    /**
     * Tags appear only in explore mode with at least one badge, capped at EXPLORE_TAG_LIMIT.
     */
    private fun renderExploreTags() {
        binding.successTags.removeAllViews()
        if (!exploreMode || fallbackPageBadges.isEmpty()) {
            binding.successTags.visibility = View.GONE
            return
        }
        binding.successTags.visibility = View.VISIBLE
        fallbackPageBadges
            .take(EXPLORE_TAG_LIMIT)
            .forEachIndexed { index, label ->
                binding.successTags.addView(exploreTagView(label, index))
            }
    }

    /**
     * Fixed minimum size of 72×28dp on a pill background. Colors cycle by index. Example: with
     * four colors, the tag at index 5 uses color 1.
     */
    private fun exploreTagView(label: String, index: Int): TextView {
        return TextView(this).apply {
            text = label
            gravity = Gravity.CENTER
            includeFontPadding = false
            maxLines = 1
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            minWidth = dp(72)
            minHeight = dp(28)
            setPadding(dp(12), 0, dp(12), 0)
            background =
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = dp(100).toFloat()
                    setColor(EXPLORE_TAG_COLORS[index % EXPLORE_TAG_COLORS.size])
                }
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(28))
        }
    }

    /**
     * Ignored outside explore mode or while a check or mutation is running. Without an asset type
     * and ref id it only shows a toast. Otherwise it checks the login state first and either opens
     * login or sends the change.
     */
    private fun toggleExploreFavorite() {
        if (!exploreMode || favoriteMutationInFlight || favoriteLoginCheckInFlight) return
        val favoriteKey = currentExploreFavoriteKey()
        if (favoriteKey == null) {
            BeanToast.show(this, R.string.files_favorite_unavailable)
            return
        }

        // Set before the asynchronous check so the button is disabled at once and double taps are
        // dropped.
        favoriteLoginCheckInFlight = true
        updateExploreFavoriteButton()
        val nextFavorite = !currentFavorite
        lifecycleScope.launch {
            try {
                // A failed token lookup is treated as not logged in.
                val hasToken = runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)
                // ExploreFavoriteLoginPolicy maps token presence to one of the two actions handled
                // below.
                val action = ExploreFavoriteLoginPolicy.resolve(hasToken)
                // The token lookup suspends, so the activity may have finished meanwhile.
                if (isFinishing || isDestroyed) return@launch

                when (action) {
                    ExploreFavoriteClickAction.OPEN_LOGIN -> {
                        // Without a login, the toast reports the attempted change as failed before
                        // the login screen opens.
                        BeanToast.show(
                            this@FileDetailActivity,
                            if (nextFavorite) {
                                R.string.files_favorite_add_failed
                            } else {
                                R.string.files_favorite_cancel_failed
                            },
                        )
                        if (!isFinishing && !isDestroyed) {
                            openLoginFromExploreFavorite()
                        }
                    }

                    ExploreFavoriteClickAction.MUTATE_FAVORITE -> {
                        mutateExploreFavorite(favoriteKey)
                    }
                }
            } finally {
                // Always cleared, so the button is usable again even if the coroutine is
                // cancelled.
                favoriteLoginCheckInFlight = false
                if (!isFinishing && !isDestroyed) {
                    updateExploreFavoriteButton()
                }
            }
        }
    }

    /**
     * Flips the displayed state and marks it in flight before the request, so the button reflects
     * the new value during the call.
     */
    private fun mutateExploreFavorite(favoriteKey: ExploreFavoriteKey) {
        val nextFavorite = !currentFavorite
        setExploreFavorite(nextFavorite, inFlight = true)
        lifecycleScope.launch {
            mutateExploreFavoriteRequest(nextFavorite, favoriteKey)
        }
    }

    /**
     * Single place that changes the favorite state and the in-flight flag together and redraws the
     * button.
     */
    internal fun setExploreFavorite(favorite: Boolean, inFlight: Boolean) {
        currentFavorite = favorite
        favoriteMutationInFlight = inFlight
        updateExploreFavoriteButton()
    }

    /**
     * Icon and content description follow currentFavorite. The button is enabled only with a valid
     * key and nothing running, and drawn at 45% opacity otherwise.
     */
    private fun updateExploreFavoriteButton() {
        if (!exploreMode) return
        binding.favoriteButton.setImageResource(
            if (currentFavorite) {
                ShellR.drawable.ic_shell_favorite_selected
            } else {
                ShellR.drawable.ic_shell_favorite
            },
        )
        binding.favoriteButton.contentDescription = getString(
            if (currentFavorite) R.string.files_favorite_cancel_cd else R.string.files_favorite_add_cd,
        )
        val enabled = currentExploreFavoriteKey() != null &&
            !favoriteMutationInFlight &&
            !favoriteLoginCheckInFlight
        binding.favoriteButton.isEnabled = enabled
        binding.favoriteButton.alpha = if (enabled) 1f else 0.45f
    }

    /**
     * Relaunches the app's own launcher entry with extras that ask it to open login and come back
     * here when login closes.
     */
    private fun openLoginFromExploreFavorite() {
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent == null) {
            BeanToast.show(this, R.string.files_login_open_failed)
            return
        }
        // Setting flags to 0 clears every flag the launch intent came with.
        launchIntent.flags = 0
        launchIntent.putExtra("com.bean.client.EXTRA_OPEN_LOGIN", true)
        launchIntent.putExtra("com.bean.client.EXTRA_RETURN_TO_CALLER_ON_LOGIN_CLOSE", true)
        startActivity(launchIntent)
    }

    /**
     * Reports the favorite change to the calling screen through the result intent, keyed by asset
     * type and ref id.
     */
    internal fun publishExploreFavoriteResult(favoriteKey: ExploreFavoriteKey, favorite: Boolean) {
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra("favorite_updated", true)
                .putExtra("asset_type", favoriteKey.targetType)
                .putExtra("asset_ref_id", favoriteKey.targetRefId)
                .putExtra("favorite", favorite),
        )
    }

    /**
     * Both asset extras must be non-blank after trimming. Otherwise there is nothing to mark as
     * favorite, and null is returned.
     */
    private fun currentExploreFavoriteKey(): ExploreFavoriteKey? {
        val targetType = fallbackAssetType.trim()
        val targetRefId = fallbackAssetRefId.trim()
        if (targetType.isEmpty() || targetRefId.isEmpty()) return null
        return ExploreFavoriteKey(targetType = targetType, targetRefId = targetRefId)
    }

    /**
     * Entity values take precedence when non-blank, and the extras are used otherwise.
     */
    private fun detailSourceLabel(entity: ArtifactDetailEntityDto): String {
        val sourceText = entity.sourceText?.trim()?.takeIf { it.isNotEmpty() } ?: fallbackSourceText
        val sourceRecordId = entity.recordId?.trim()?.takeIf { it.isNotEmpty() } ?: recordId
        return DeliverableSourceFormatter.sourceLabel(sourceText, sourceRecordId)
    }

    /**
     * Infographics use only image-like URLs. Every other type prefers the primary preview image,
     * then the artifact preview URL, then the artifact URL itself, which may be empty.
     */
    private fun previewUrlFor(entity: ArtifactDetailEntityDto): String {
        return when {
            isInfographic(entity) -> infographicImageFallbackUrl(entity)
            isPpt(entity) || isPdf(entity) -> entity.primaryPreviewImageUrl.takeIf { it.isNotEmpty() }
                ?: entity.artifactPreviewUrl.orEmpty().takeIf { it.isNotEmpty() }
                ?: entity.artifactUrl.orEmpty()
            else -> entity.primaryPreviewImageUrl.takeIf { it.isNotEmpty() }
                ?: entity.artifactPreviewUrl.orEmpty().takeIf { it.isNotEmpty() }
                ?: entity.artifactUrl.orEmpty()
        }
    }

    /**
     * Switches to the preview container first, so the text is visible even when the generating
     * view was showing.
     */
    private fun showText(text: String) {
        showPreviewContainer()
        showTextInPreviewContainer(text)
    }

    /**
     * Also clears the generating session (copy, key, start time, last frame), so a later
     * showGenerating starts a fresh clock. Hiding the generating container ends the ticker loop.
     */
    private fun showPreviewContainer() {
        binding.previewContainer.isVisible = true
        binding.generatingContainer.isVisible = false
        binding.topGradient.isVisible = true
        binding.processingBottomGradient.isVisible = false
        generatingLoadingCopy = null
        generatingLoadingKey = null
        generatingLoadingStartedAtMs = 0L
        lastGeneratingFrame = -1
        hideDetailMenu()
    }

    /**
     * Sends the generating view event once per deliverable, fills the header from the entity or
     * the extras, starts a fallback animation session, and begins the ticker and the first poll.
     */
    private fun showGenerating(entity: ArtifactDetailEntityDto?) {
        trackProductAnalyticsOnce(
            key = "product_generating:${entity?.deliverableId.orEmpty().ifEmpty { deliverableId }}",
            event = "product_generating_view",
            props = productAnalyticsProperties(entity) + mapOf(
                "front_status" to "generating",
            ),
        )
        binding.previewContainer.visibility = View.GONE
        binding.generatingContainer.visibility = View.VISIBLE
        binding.successAiDisclaimer.visibility = View.GONE
        binding.topGradient.visibility = View.GONE
        binding.processingBottomGradient.visibility = View.VISIBLE
        val title = entity?.title?.trim()?.takeIf { it.isNotEmpty() }
            ?: fallbackTitle.ifEmpty { getString(R.string.file_detail_title) }
        binding.generatingTitle.text = title
        val time = entity?.time?.trim()?.takeIf { it.isNotEmpty() }?.let { DeliverablesMapper.formatDateTime(it) }
            ?: fallbackDateTime
        binding.generatingTime.text = time
        val source = entity?.let { detailSourceLabel(it) }
            ?.takeIf { it.isNotEmpty() }
            ?: DeliverableSourceFormatter.sourceLabel(fallbackSourceText, recordId)
        // The size extra first, then the entity size text, then the formatted byte count, which is
        // empty for null or non-positive sizes.
        val size = fallbackSize.ifEmpty { entity?.fileSizeText?.trim().orEmpty().ifEmpty { formatSizeBytes(entity?.sizeBytes) } }
        binding.generatingSource.text = source
        binding.generatingSize.text = size
        binding.generatingSource.visibility = if (source.isNotBlank()) View.VISIBLE else View.GONE
        binding.generatingSize.visibility = if (size.isNotBlank()) View.VISIBLE else View.GONE
        // Has an effect only if no session is running, so re-entering from a later load keeps the
        // animation clock going.
        ensureGeneratingFallbackSession()
        renderGeneratingProgress(force = true)
        // Posted, so it runs after the current call stack. force lets it poll even while the
        // loadDetail started in onCreate is still running.
        binding.root.post { refreshGeneratingDetailIfNeeded(force = true) }
        startGeneratingTicker()
    }

    // Drives the animation tick and the periodic poll while the generating view is visible.
    private fun startGeneratingTicker() {
        // A ticker that is already active is reused, because several loads may call
        // showGenerating.
        if (generatingTickerJob?.isActive == true) return
        generatingTickerJob = lifecycleScope.launch {
            var sinceRefreshMs = 0L
            while (binding.generatingContainer.visibility == View.VISIBLE) {
                delay(GENERATING_ANIMATION_TICK_MS)
                tickGeneratingAnimation()
                sinceRefreshMs += GENERATING_ANIMATION_TICK_MS
                // A tick is 34ms and the refresh interval 2500ms, so a poll starts after 74 ticks
                // (74 × 34 = 2516ms), about every 2.5 seconds.
                if (sinceRefreshMs >= GENERATING_REFRESH_INTERVAL_MS) {
                    sinceRefreshMs = 0L
                    refreshGeneratingDetailIfNeeded()
                }
            }
        }
    }

    // Polls the generation progress copy while the generating view is shown; falls back to a detail reload.
    internal fun refreshGeneratingDetailIfNeeded(force: Boolean = false) {
        // Polls only while the generating view is visible, with a deliverable id, and with no
        // other poll running. Unless forced, it also waits for any running detail load.
        if (
            binding.generatingContainer.visibility != View.VISIBLE ||
            deliverableId.isBlank() ||
            (!force && detailLoadInFlight) ||
            generatingRefreshInFlight
        ) return
        lifecycleScope.launch {
            generatingRefreshInFlight = true
            try {
                val response = deliverablesApi.recordsLoading(
                    RecordingLoadingRequestDto(deliverableId = deliverableId),
                )
                // A 404 response means the loading copy no longer exists. The screen shows the
                // message and closes.
                response.loadingCopyUnavailableMessage()?.let { message ->
                    toastLoadingCopyUnavailableAndFinish(message)
                    return@launch
                }
                if (!response.isBusinessSuccess()) {
                    // error() throws into the catch below, which logs it and falls back to a plain
                    // detail reload.
                    error(response.loadingCopyMessage(getString(R.string.file_detail_load_failed)))
                }
                val copy = response.entity?.loadingFor("DELIVERABLE_GENERATION")
                    ?.toDomainLoadingCopy()
                // A missing copy or a completed one triggers a silent detail reload, which moves
                // to the preview once the status leaves the in-progress set. Otherwise the new
                // copy is animated.
                when {
                    copy == null -> loadDetail(showProgress = false)
                    copy.complete == true -> loadDetail(showProgress = false)
                    else -> applyGeneratingLoadingCopy(copy)
                }
            } catch (error: Exception) {
                error.loadingCopyUnavailableMessage()?.let { message ->
                    toastLoadingCopyUnavailableAndFinish(message)
                    return@launch
                }
                Log.w("FileDetailActivity", "event=loading_copy_poll_failed message=${error.message.orEmpty()}")
                loadDetail(showProgress = false)
            } finally {
                generatingRefreshInFlight = false
            }
        }
    }

    /**
     * A blank message is replaced by the generic load-failed text before the toast, then the
     * screen closes.
     */
    private fun toastLoadingCopyUnavailableAndFinish(message: String) {
        BeanToast.makeText(
            this,
            message.trim().ifEmpty { getString(R.string.file_detail_load_failed) },
            Toast.LENGTH_SHORT,
        ).show()
        finish()
    }

    /**
     * Either the success flag or the trimmed code "10000" counts as business success.
     */
    private fun RecordingLoadingCopyResponse.isBusinessSuccess(): Boolean {
        return success == true || code?.trim() == "10000"
    }

    /**
     * Only the trimmed code "404" counts. The message precedence is msg, then message, then the
     * load-failed text.
     */
    private fun RecordingLoadingCopyResponse.loadingCopyUnavailableMessage(): String? {
        if (code?.trim() == "404") return loadingCopyMessage(getString(R.string.file_detail_load_failed))
        return null
    }

    private fun RecordingLoadingCopyResponse.loadingCopyMessage(fallback: String): String {
        return msg?.trim()?.takeIf { it.isNotEmpty() }
            ?: message?.trim()?.takeIf { it.isNotEmpty() }
            ?: fallback
    }

    /**
     * Only Retrofit HTTP errors are checked. The error body is read as JSON, and HTTP 404 or a
     * body code of "404" returns the body's msg or message.
     */
    private fun Throwable.loadingCopyUnavailableMessage(): String? {
        val httpException = this as? HttpException ?: return null
        val body = httpException.response()?.errorBody()?.string().orEmpty()
        return runCatching {
            val json = JSONObject(body)
            val code = json.optString("code").takeUnless { it.isBlank() }
            when {
                httpException.code() == HTTP_NOT_FOUND || code == "404" -> {
                    json.optString("msg").takeUnless { it.isBlank() }
                        ?: json.optString("message").takeUnless { it.isBlank() }
                }
                else -> null
            }
        }.getOrNull() ?: if (httpException.code() == HTTP_NOT_FOUND) {
            getString(R.string.file_detail_load_failed)
        } else {
            null
        }
    }

    private fun applyGeneratingLoadingCopy(loading: RecordingLoadingCopy) {
        // A blank deliverable id uses "deliverable" in the signature, so the key is never built
        // from an empty id.
        val key = RecordingDetailStreamingPlaceholderRenderer.signature(
            loading,
            deliverableId.ifBlank { "deliverable" },
        )
        generatingLoadingCopy = loading
        // Restart the animation clock only when the loading content changes.
        if (generatingLoadingKey != key || generatingLoadingStartedAtMs <= 0L) {
            generatingLoadingKey = key
            generatingLoadingStartedAtMs = SystemClock.elapsedRealtime()
            lastGeneratingFrame = -1
        }
        renderGeneratingProgress(force = true)
    }

    /**
     * Copies the transport object field by field into the domain model. Null section and
     * typing-action lists become empty lists.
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

    /**
     * Starts a fallback animation only when none is running. Its key is "fallback:" plus the id,
     * or "fallback:deliverable" when the id is blank.
     */
    private fun ensureGeneratingFallbackSession() {
        if (generatingLoadingStartedAtMs > 0L) return
        generatingLoadingKey = "fallback:${deliverableId.ifBlank { "deliverable" }}"
        generatingLoadingStartedAtMs = SystemClock.elapsedRealtime()
        lastGeneratingFrame = -1
    }

    /**
     * Called on every ticker step. It draws nothing until a session start time exists.
     */
    internal fun tickGeneratingAnimation() {
        if (binding.generatingContainer.visibility != View.VISIBLE) return
        if (generatingLoadingStartedAtMs <= 0L) return
        renderGeneratingProgress(force = false)
    }

    /**
     * The frame is the count of revealed characters for the elapsed time. An unchanged frame is
     * skipped unless forced, so the 34ms ticker redraws only when visible text changes.
     */
    private fun renderGeneratingProgress(
        force: Boolean,
    ) {
        // Clamped at 0 so a start time in the future cannot give a negative elapsed time.
        val elapsedMs = (SystemClock.elapsedRealtime() - generatingLoadingStartedAtMs).coerceAtLeast(0L)
        val loading = generatingLoadingCopy
        val frame = loading
            ?.let { RecordingDetailStreamingPlaceholderRenderer.revealedCharCount(elapsedMs, it) }
            ?: RecordingDetailStreamingPlaceholderRenderer.revealedFallbackCharCount(
                elapsedMs = elapsedMs,
                type = "DELIVERABLE_GENERATION",
            )
        if (!force && frame == lastGeneratingFrame) return
        lastGeneratingFrame = frame

        if (loading != null) {
            RecordingDetailStreamingPlaceholderRenderer.render(
                container = binding.generatingProgressContainer,
                elapsedMs = elapsedMs,
                loading = loading,
            )
            // Once typing finishes, one detail reload is requested per loading key, to see whether
            // generation has completed.
            if (RecordingDetailStreamingPlaceholderRenderer.isTypingComplete(elapsedMs, loading)) {
                requestGeneratingAnimationRefresh("deliverable_animation:${generatingLoadingKey.orEmpty()}")
            }
        } else {
            RecordingDetailStreamingPlaceholderRenderer.renderFallback(
                container = binding.generatingProgressContainer,
                elapsedMs = elapsedMs,
                type = "DELIVERABLE_GENERATION",
            )
        }
        // Posted so scrolling to the bottom happens after the new content is laid out.
        binding.generatingScroll.post {
            binding.generatingScroll.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun requestGeneratingAnimationRefresh(key: String) {
        // Each key triggers at most one reload of the detail.
        if (key.isBlank() || !generatingAnimationRefreshKeys.add(key)) return
        // Posted so the reload starts outside the render pass, and skipped if the activity is
        // closing by then.
        binding.root.post {
            if (!isFinishing && !isDestroyed) {
                loadDetail(showProgress = false)
            }
        }
    }

    /**
     * Used by both buttons and the menu. It prefers the entity's record id, then the stored one,
     * and shows a toast when neither exists.
     */
    private fun openRecordingDetailFromGenerating() {
        val rid = detail?.recordId?.trim().orEmpty().ifEmpty { recordId.trim() }
        if (rid.isBlank()) {
            BeanToast.makeText(this, R.string.file_detail_no_record, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(
            RecordingDetailActivity.intent(
                context = this,
                recordId = rid,
                isSampleOrGuide = isSampleOrGuide,
                loginPromptVisible = loginPromptVisible,
            ),
        )
    }

    /**
     * A blank URL only shows a toast. Otherwise the URL is handed to any app that handles
     * ACTION_VIEW.
     */
    private fun openUrl(url: String) {
        if (url.isBlank()) {
            BeanToast.makeText(this, R.string.file_detail_no_url, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Blocked in explore mode and for samples. It tracks the click, shows a preparing toast, then
     * resolves the export URL, file name and MIME type, downloads the file, and opens the share
     * chooser. Any failure shows the export-failed toast.
     */
    private fun downloadCurrentArtifact(format: DeliverableExportFormat = DeliverableExportFormat.Primary) {
        if (exploreMode) return
        if (showSampleGuideDownloadBlockedToast()) return
        BeanAnalytics.track(
            "product_download_click",
            productAnalyticsProperties(detail) + mapOf(
                "source" to "file_detail",
                "export_format" to analyticsValue(format),
            ),
        )
        BeanToast.makeText(this, R.string.file_detail_export_preparing, Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            runCatching {
                // The third value is the export URL, validated as http or https.
                val (current, item, token) = resolveFileDetailExportResource(format)
                val fileName = deliverableExportFileName(
                    title = current.title.orEmpty().ifBlank { fallbackTitle },
                    item = item,
                    format = format,
                    url = token,
                )
                val mimeType = deliverableExportMimeType(item, format, fileName)
                val exportedFile = downloadDeliverableExport(
                    context = applicationContext,
                    url = token,
                    fileName = fileName,
                    mimeType = mimeType,
                    source = "file_detail_download",
                )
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

    private suspend fun resolveFileDetailExportResource(
        format: DeliverableExportFormat,
    ): Triple<ArtifactDetailEntityDto, DeliverableItem, String> {
        var currentDetail = detail ?: fallbackDetailEntity()
        var currentItem = currentDetail?.toDeliverableItemForExport()
        var url = currentDetail?.let { exportUrl(it, format) }.orEmpty().trim()
        if (url.isBlank()) {
            // No export URL known locally: reload the detail from the server.
            val id = deliverableId.trim().ifBlank { throw IllegalArgumentException("Missing deliverableId for export") }
            val response = deliverablesApi.artifactDetail(id)
            // A rejection throws IllegalArgumentException with the server message or a fixed
            // message. The download's onFailure turns that into a toast.
            require(response.code == "10000" || response.success == true) {
                response.msg?.trim()?.takeIf { it.isNotEmpty() } ?: "\u8be6\u60c5\u52a0\u8f7d\u5931\u8d25"
            }
            currentDetail = response.entity ?: throw IllegalStateException("Artifact detail is empty")
            detail = currentDetail
            currentItem = currentDetail.toDeliverableItemForExport()
            url = exportUrl(currentDetail, format).trim()
        }
        val entity = currentDetail ?: throw IllegalStateException("Artifact detail is empty")
        val item = currentItem ?: entity.toDeliverableItemForExport()
        val canonicalUrl = item.exportUrl(format).ifBlank { url }.trim()
        require(canonicalUrl.startsWith("http://", ignoreCase = true) || canonicalUrl.startsWith("https://", ignoreCase = true)) {
            "Missing export URL for $format"
        }
        return Triple(entity, item, canonicalUrl)
    }

    /**
     * PNG files are sent with the application/octet-stream type, a raw URI clip and the file name
     * as title. Other types use their own MIME type, a resolver-based clip and the chooser title.
     * In both cases the receiver gets a read grant on the URI.
     */
    private fun showNativeExportPanel(exportedFile: DeliverableExportedFile, chooserTitle: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            val usePngOctetStream = exportedFile.mimeType.equals("image/png", ignoreCase = true)
            val streamUri = exportedFile.shareUri ?: exportedFile.uri
            val streamTitle = exportedFile.fileName.trim().ifBlank { chooserTitle }
            type = if (usePngOctetStream) "application/octet-stream" else exportedFile.mimeType
            putExtra(Intent.EXTRA_STREAM, streamUri)
            putExtra(Intent.EXTRA_TITLE, if (usePngOctetStream) streamTitle else chooserTitle)
            if (usePngOctetStream) {
                clipData = ClipData.newRawUri(streamTitle, streamUri)
            } else {
                clipData = ClipData.newUri(contentResolver, exportedFile.fileName, streamUri)
            }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // When no activity can take the chooser, the export-failed toast appears instead of a
        // crash.
        runCatching {
            startActivity(Intent.createChooser(shareIntent, chooserTitle))
        }.onFailure {
            BeanToast.makeText(this, R.string.file_detail_export_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any share guide card is removed and the prompt consumed before the blocking checks, so
     * tapping share ends the prompt even when sharing is then refused.
     */
    private fun showShareSheet() {
        cancelShareGuidePrompt()
        shareGuidePromptStore.consumeShareGuidePrompt()
        if (exploreMode || showSampleGuideShareBlockedToast()) return
        // A deliverable that is still generating cannot be shared. A single-button dialog explains
        // this instead.
        if (isCurrentDeliverableInProgress()) {
            showBeanAppActionDialog(
                title = getString(R.string.file_detail_share_generating_title),
                message = getString(R.string.file_detail_share_generating_message),
                buttons = listOf(
                    BeanAppDialogButton(
                        text = getString(R.string.file_detail_dialog_acknowledge),
                        role = BeanAppDialogButtonRole.Cancel,
                    ),
                ),
            )
            return
        }
        BeanAnalytics.track(
            "share_entry_click",
            productAnalyticsProperties(detail) + mapOf("source" to "file_detail"),
        )
        val currentDetail = detail
        // Record id precedence: entity, then stored id. Without either, a toast is shown and the
        // sheet does not open.
        val shareRecordId = currentDetail?.recordId?.trim()?.ifEmpty { null }
            ?: recordId.trim().ifEmpty { null }
            ?: run {
                BeanToast.makeText(this, R.string.file_detail_no_url, Toast.LENGTH_SHORT).show()
                return
            }
        val shareDeliverableId = currentDetail?.deliverableId?.trim()?.ifEmpty { null } ?: deliverableId.trim()
        val title = currentDetail?.title?.trim()?.ifEmpty { null } ?: fallbackTitle.ifBlank { getString(R.string.file_detail_share) }
        val summary = getString(R.string.files_share_body, title)
        // Settings updates and password creation go straight to the share repository. onCreate
        // computes the source type from card type, MIME type and file name when the user picks a
        // target.
        RecordingShareSheet.show(
            activity = this,
            title = title,
            summary = summary,
            updateShareSettings = { key, options ->
                recordingShareRepository.updateShareSettings(key, options)
            },
            ensureSharePassword = {
                recordingShareRepository.ensureSharePassword(it)
            },
            onCreate = { target, options ->
                val shareSourceType = RecordingShareCreator.sourceTypeForDeliverable(
                    cardType = detail?.cardType.orEmpty().ifEmpty { cardType },
                    mimeType = detail?.mimeType,
                    fileName = detail?.fileName,
                )
                RecordingShareCreator.create(
                    shareGateway = recordingShareRepository,
                    sourceType = shareSourceType,
                    recordId = shareRecordId,
                    target = target,
                    deliverableId = shareDeliverableId,
                    titleFallback = title,
                    bodyFallback = summary,
                    options = options,
                )
            },
        )
    }

    /**
     * Cancels any pending prompt coroutine and removes a card already shown.
     */
    private fun cancelShareGuidePrompt() {
        shareGuidePromptJob?.cancel()
        shareGuidePromptJob = null
        dismissShareGuidePromptCard()
    }

    /**
     * The card removes itself from whatever parent it was added to, and the reference is cleared
     * either way.
     */
    private fun dismissShareGuidePromptCard() {
        shareGuidePromptCard?.let { card ->
            val parent = card.parent
            (parent as? ViewGroup)?.removeView(card)
        }
        shareGuidePromptCard = null
    }

    /**
     * Blocked for samples and without an id. The field is filled with the displayed title, the
     * cursor is at its end, and input is limited to two lines.
     */
    private fun showEditTitleDialog() {
        if (showSampleGuideEditBlockedToast()) return

        val id = detail?.deliverableId.orEmpty().ifEmpty { deliverableId }
        if (id.isBlank()) return
        val editText = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            isSingleLine = false
            maxLines = 2
            setText(binding.successTitle.text)
            setSelection(text?.length ?: 0)
            setHint(R.string.file_detail_edit_title_hint)
        }
        editText.applyBeanAppDialogInputStyle(false, 2)
        showBeanAppActionDialog(
            title = getString(R.string.file_detail_edit_title),
            contentView = editText,
            buttons = listOf(
                BeanAppDialogButton(getString(android.R.string.cancel), BeanAppDialogButtonRole.Cancel),
                BeanAppDialogButton(getString(android.R.string.ok)) {
                    updateTitle(id, editText.text?.toString().orEmpty())
                }
            )
        )
    }

    /**
     * A blank title after trimming is refused with a toast. On success the header, fallback title
     * and stored entity are updated and the caller is told through the result intent. A rejection
     * or an exception shows the failed toast.
     */
    private fun updateTitle(id: String, rawTitle: String) {
        val newTitle = rawTitle.trim()
        if (newTitle.isBlank()) {
            BeanToast.makeText(this, R.string.file_detail_edit_title_empty, Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            binding.progress.visibility = View.VISIBLE
            try {
                val response = deliverablesApi.updateDeliverableTitle(
                    DeliverableTitleUpdateRequestDto(id, newTitle)
                )
                // The server reports success either by result code or by flag.
                val success = response.code == "10000" || response.success == true
                if (success) {
                    binding.successTitle.text = newTitle
                    fallbackTitle = newTitle
                    // data class copy keeps every other field and changes only the title. With
                    // detail null it stays null.
                    detail = detail?.copy(title = newTitle)
                    setResult(
                        RESULT_OK,
                        Intent()
                            .putExtra("title_updated", true)
                            .putExtra("deliverable_id", id)
                            .putExtra("title", newTitle)
                    )
                }
                BeanToast.makeText(
                    this@FileDetailActivity,
                    if (success) R.string.file_detail_edit_title_success else R.string.file_detail_edit_title_failed,
                    Toast.LENGTH_SHORT
                ).show()
            } catch (_: Exception) {
                BeanToast.makeText(this@FileDetailActivity, R.string.file_detail_edit_title_failed, Toast.LENGTH_SHORT).show()
            } finally {
                binding.progress.visibility = View.GONE
            }
        }
    }

    /**
     * Checks in order: explore mode, a submit already running, sample content, regeneratable
     * explicitly false, and retryable explicitly false when the policy chooses a retry. It then
     * needs an id and a card type, and finally asks for AI-processing authorization before
     * submitting.
     */
    private fun retryDeliverable() {
        if (exploreMode) return
        if (regenerationSubmitting) return
        val current = detail ?: fallbackDetailEntity()
        if (isSampleOrGuide) {
            BeanToast.makeText(this, R.string.file_detail_sample_retry_blocked, Toast.LENGTH_SHORT).show()
            return
        }
        val regeneratable = current?.regeneratable ?: fallbackRegeneratable
        if (regeneratable == false) {
            // Deleted or purged source audio gets its own message. Any other status gets the
            // generic unavailable text.
            BeanToast.makeText(this, regenerationUnavailableMessage(current), Toast.LENGTH_SHORT).show()
            return
        }
        // The entity's status and taskStatus are used, or the extras' display and raw statuses, to
        // pick between retrying a failed deliverable and submitting a new generation.
        val action = FileDetailRegenerationPolicy.action(
            status = current?.status ?: fallbackStatus,
            taskStatus = current?.taskStatus ?: fallbackRawStatus
        )
        if (action == FileDetailRegenerationPolicy.Action.RetryFailedDeliverable) {
            val retryable = current?.retryable ?: fallbackRetryable
            if (retryable == false) {
                BeanToast.makeText(this, R.string.file_detail_regenerate_unavailable, Toast.LENGTH_SHORT).show()
                return
            }
        }
        val id = detail?.deliverableId.orEmpty().ifEmpty { deliverableId }
        val resolvedCardType = detail?.cardType.orEmpty().ifEmpty { cardType }
        // Without an id or a card type nothing is sent and no message is shown.
        if (id.isBlank() || resolvedCardType.isBlank()) return
        BeanAnalytics.track(
            "product_regenerate_click",
            productAnalyticsProperties(detail) + mapOf("source" to "file_detail")
        )
        presentGenerationAuthorizationIfNeeded {
            submitRegenerationAfterAuthorization(action, id, resolvedCardType, current)
        }
    }

    /**
     * Skipped if the dialog is already showing. The returned dialog is stored only when one is
     * returned, and the dismiss callback clears the reference.
     */
    private fun presentGenerationAuthorizationIfNeeded(acceptedAction: () -> Unit) {
        val existing = aiProcessingAuthorizationDialog
        if (existing?.isShowing == true) return
        val dialog = presentAIProcessingAuthorizationIfNeeded(
            source = AIProcessingAuthorizationSource.Generation,
            title = getString(R.string.file_detail_ai_processing_authorization_title),
            message = getString(R.string.file_detail_ai_processing_authorization_message),
            declineText = getString(R.string.file_detail_ai_processing_authorization_decline),
            agreeText = getString(R.string.file_detail_ai_processing_authorization_agree),
            privacyUrl = ApiConstants.PRIVACY_POLICY_URL,
            onDecline = {
                BeanToast.makeText(
                    this@FileDetailActivity,
                    R.string.file_detail_ai_processing_authorization_declined_toast,
                    Toast.LENGTH_SHORT
                ).show()
            },
            onAgree = acceptedAction,
            onDismiss = { aiProcessingAuthorizationDialog = null },
        )
        dialog?.let { aiProcessingAuthorizationDialog = it }
    }

    /**
     * A retry calls the retry endpoint. A generation creates one deliverable with a prompt and a
     * trace id derived from the record. Success shows a toast, reports regeneration_submitted and
     * closes the screen. Any failure leaves the screen open with a failure toast.
     */
    private fun submitRegenerationAfterAuthorization(
        action: FileDetailRegenerationPolicy.Action,
        deliverableId: String,
        cardType: String,
        current: ArtifactDetailEntityDto?,
    ) {
        if (regenerationSubmitting) return
        setRegenerationSubmitting(true)
        lifecycleScope.launch {
            try {
                // A temporary token is ensured first. Its failure lands in the same catch as a
                // rejected submit.
                requestTemporaryTokenIfNeeded()
                when (action) {
                    FileDetailRegenerationPolicy.Action.RetryFailedDeliverable -> {
                        val response = deliverablesApi.retryDeliverable(DeliverableRetryRequestDto(deliverableId, cardType))
                        if (!response.isBusinessSuccess()) {
                            error(response.failureMessage("retry failed"))
                        }
                    }
                    FileDetailRegenerationPolicy.Action.SubmitGeneration -> {
                        // The entity's record id first, then the stored one. check() throws when
                        // both are blank.
                        val resolvedRecordId = current?.recordId?.takeIf { it.isNotBlank() } ?: recordId
                        check(resolvedRecordId.isNotBlank()) { "record id is missing" }
                        val prompt = regeneratePrompt(resolvedRecordId, cardType, current)
                        val response = deliverablesApi.createDeliverables(
                            arrayOf(
                                DeliverablesCreateRequest(
                                    recordId = resolvedRecordId,
                                    cardType = cardType,
                                    userPrompt = prompt,
                                    traceId = MeetingTrace.traceIdForRecord(resolvedRecordId),
                                ),
                            ),
                        )
                        // isSuccessful accepts the code "10000", the code "200", or a true success
                        // flag.
                        if (!isSuccessful(response.code, response.success)) {
                            error(response.msg?.trim()?.takeIf { it.isNotEmpty() } ?: "generation failed")
                        }
                        BeanAnalytics.track(
                            "product_generate_submit",
                            mapOf(
                                "record_id" to resolvedRecordId,
                                "product_count" to 1,
                                "product_types" to cardType,
                                "source" to "file_detail_regenerate",
                            ),
                        )
                    }
                }
                BeanToast.makeText(this@FileDetailActivity, R.string.file_detail_retry_submitted, Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK, Intent().putExtra("regeneration_submitted", true).putExtra("deliverable_id", deliverableId))
                finish()
            } catch (_: Exception) {
                BeanToast.makeText(this@FileDetailActivity, R.string.file_detail_retry_failed, Toast.LENGTH_SHORT).show()
            } finally {
                setRegenerationSubmitting(false)
            }
        }
    }

    // Fetches and installs a temporary access token only when no stored or current token exists.
    private suspend fun requestTemporaryTokenIfNeeded() {
        if (sessionRepository.hasStoredToken() || !sessionRepository.currentRecordingAccessToken().isNullOrBlank()) return
        if (!AuthTokenHolder.get().isNullOrBlank()) return
        val response = authApi.temporaryToken()
        // Token fields are tried in order: top-level accessToken and token, then those inside
        // entity, then inside data.
        val token =
            response.accessToken ?: response.token ?: response.entity?.accessToken ?: response.entity?.token
                ?: response.data?.accessToken ?: response.data?.token
        // Fails on an unsuccessful code or a blank token, using msg, then message, then a fixed
        // text.
        if (!isSuccessful(response.code, response.success) || token.isNullOrBlank()) {
            error(response.msg?.trim()?.takeIf { it.isNotEmpty() }
                ?: response.message?.trim()?.takeIf { it.isNotEmpty() }
                ?: "temporary token unavailable")
        }
        sessionRepository.installTemporaryAccessToken(token)
    }

    /**
     * A stored prompt from the entity or the extras is used without a network call. Otherwise the
     * default copy list for the record is fetched and the entry whose trimmed card type matches is
     * used.
     */
    private suspend fun regeneratePrompt(
        recordId: String,
        cardType: String,
        current: ArtifactDetailEntityDto?,
    ): String {
        val regeneratePrompt = current?.regeneratePrompt?.trim()?.takeIf { it.isNotEmpty() }
            ?: fallbackRegeneratePrompt.trim().takeIf { it.isNotEmpty() }
        if (regeneratePrompt != null) {
            return FileDetailRegenerationPolicy.resolvePrompt(existingPrompt = regeneratePrompt, defaultCopy = null)
        }
        val response = deliverablesApi.deliverableDefaultCopy(recordId)
        if (!isSuccessful(response.code, response.success)) {
            throw IllegalStateException(response.msg?.trim()?.takeIf { it.isNotEmpty() } ?: "default copy unavailable")
        }
        // Matches trimmed card types exactly. Without a match, resolvePrompt gets a null default
        // copy.
        val entry = response.entity.orEmpty().firstOrNull { it.cardType?.trim() == cardType.trim() }
        return FileDetailRegenerationPolicy.resolvePrompt(
            existingPrompt = regeneratePrompt,
            defaultCopy = entry?.defaultCopy,
        )
    }

    /**
     * Besides the flag and the spinner, it toggles eight buttons together, so nothing else can
     * start while a submit runs.
     */
    private fun setRegenerationSubmitting(submitting: Boolean) {
        regenerationSubmitting = submitting
        binding.progress.visibility = if (submitting) View.VISIBLE else View.GONE
        listOf(
            binding.openButton,
            binding.retryButton,
            binding.shareButton,
            binding.successShareButton,
            binding.generatingShareButton,
            binding.moreButton,
            binding.generatingMoreButton,
            binding.editTitleButton,
        ).forEach { it.isEnabled = !submitting }
    }

    /**
     * The source audio status is compared trimmed and uppercased. Example: " deleted " selects the
     * deleted message.
     */
    private fun regenerationUnavailableMessage(entity: ArtifactDetailEntityDto?): Int {
        return when (entity?.sourceAudioStatus?.trim()?.uppercase(Locale.US)) {
            "DELETED" -> R.string.file_detail_source_audio_deleted_retry_blocked
            "PURGED" -> R.string.file_detail_source_audio_purged_retry_blocked
            else -> R.string.file_detail_regenerate_unavailable
        }
    }

    /**
     * Blocked in explore mode and for samples. It needs an id and tracks the click. The delete
     * only runs after the destructive confirmation, which names the deliverable's title.
     */
    private fun deleteDeliverable() {
        if (exploreMode || showSampleGuideEditBlockedToast()) return
        val id = detail?.deliverableId.orEmpty().ifEmpty { deliverableId }
        if (id.isBlank()) return
        BeanAnalytics.track(
            "product_delete_click",
            productAnalyticsProperties(detail) + mapOf("source" to "file_detail"),
        )
        showBeanAppActionDialog(
            title = getString(R.string.file_detail_delete_confirm_title),
            message = getString(
                R.string.file_detail_delete_confirm_message,
                detail?.title?.trim()?.takeIf { it.isNotEmpty() } ?: fallbackTitle.ifBlank { getString(R.string.file_detail_title) },
            ),
            buttons = listOf(
                BeanAppDialogButton(getString(R.string.file_detail_delete_cancel_action), BeanAppDialogButtonRole.Cancel),
                BeanAppDialogButton(getString(R.string.file_detail_delete_confirm_action), BeanAppDialogButtonRole.Destructive) { _ ->
                    BeanAnalytics.track(
                        "product_move_to_recycle_confirm",
                        productAnalyticsProperties(detail) + mapOf("source" to "file_detail"),
                    )
                    performDeleteDeliverable(id)
                },
            ),
        )
    }

    /**
     * Any of three signals counts as deleted: code "10000", success true, or entity true. On
     * success the caller gets deliverable_deleted and the screen closes. Otherwise it stays open
     * with a toast.
     */
    private fun performDeleteDeliverable(id: String) {
        lifecycleScope.launch {
            binding.progress.visibility = View.VISIBLE
            try {
                val response = deliverablesApi.deleteDeliverable(DeliverableIdRequestDto(id))
                val ok = response.code == "10000" || response.success == true || response.entity == true
                BeanToast.makeText(
                    this@FileDetailActivity,
                    if (ok) R.string.file_detail_deleted else R.string.file_detail_delete_failed,
                    Toast.LENGTH_SHORT,
                ).show()
                if (ok) {
                    setResult(
                        Activity.RESULT_OK,
                        Intent()
                            .putExtra("deliverable_deleted", true)
                            .putExtra("deliverable_id", id),
                    )
                    finish()
                }
            } catch (e: Exception) {
                BeanToast.makeText(this@FileDetailActivity, R.string.file_detail_delete_failed, Toast.LENGTH_SHORT).show()
            } finally {
                binding.progress.visibility = View.GONE
            }
        }
    }

    /**
     * Wider than the checks in loadDetail and updateTitle, which do not accept "200".
     */
    private fun isSuccessful(code: String?, success: Boolean?): Boolean {
        return code == "10000" || code == "200" || success == true
    }

    /**
     * Shows the sample share toast and returns true for sample content, so callers can return
     * early.
     */
    private fun showSampleGuideShareBlockedToast(): Boolean {
        if (!isSampleOrGuide) return false
        BeanToast.makeText(this, R.string.file_detail_sample_share_blocked, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * Same pattern as the share check, with the download message.
     */
    private fun showSampleGuideDownloadBlockedToast(): Boolean {
        if (!isSampleOrGuide) return false
        BeanToast.makeText(this, R.string.file_detail_sample_download_blocked, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * Same pattern for title edit and delete.
     */
    private fun showSampleGuideEditBlockedToast(): Boolean {
        if (!isSampleOrGuide) return false
        BeanToast.makeText(this, R.string.file_detail_sample_edit_blocked, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * Uses the loaded entity's status and taskStatus when present, and the extras' display status
     * otherwise.
     */
    private fun isCurrentDeliverableInProgress(): Boolean {
        return detail?.let { isGenerating(it) }
            ?: (fallbackStatus == "生成中" || isInProgressStatus(fallbackStatus))
    }

    /**
     * Menu order per type: slides offer HTML, the primary file and PDF; infographics offer HTML
     * and the primary image; PDF and unknown types offer only the primary file.
     */
    private fun menuExportFormats(entity: ArtifactDetailEntityDto): List<DeliverableExportFormat> = when (deliverableType(entity)) {
        DeliverableType.Ppt -> listOf(DeliverableExportFormat.Html, DeliverableExportFormat.Primary, DeliverableExportFormat.Pdf)
        DeliverableType.Infographic -> listOf(DeliverableExportFormat.Html, DeliverableExportFormat.Primary)
        DeliverableType.Pdf -> listOf(DeliverableExportFormat.Primary)
        DeliverableType.Unknown -> listOf(DeliverableExportFormat.Primary)
    }

    /**
     * For a PDF deliverable, the PDF export is the main artifact. Other types use their separate
     * PDF URL.
     */
    private fun exportUrl(entity: ArtifactDetailEntityDto, format: DeliverableExportFormat): String = when (format) {
        DeliverableExportFormat.Primary -> entity.artifactUrl.cleanOrBlank()
        DeliverableExportFormat.Html -> entity.htmlArtifactUrl.cleanOrBlank()
        DeliverableExportFormat.Pdf -> if (deliverableType(entity) == DeliverableType.Pdf) entity.artifactUrl.cleanOrBlank() else entity.pdfArtifactUrl.cleanOrBlank()
    }

    /**
     * Same mapping as exportUrl, for file names.
     */
    private fun exportFileName(entity: ArtifactDetailEntityDto, format: DeliverableExportFormat): String = when (format) {
        DeliverableExportFormat.Primary -> entity.fileName.cleanOrBlank()
        DeliverableExportFormat.Html -> entity.htmlFileName.cleanOrBlank()
        DeliverableExportFormat.Pdf -> if (deliverableType(entity) == DeliverableType.Pdf) entity.fileName.cleanOrBlank() else entity.pdfFileName.cleanOrBlank()
    }

    /**
     * Checks slides, then PDF, then infographic. Example: card type "infographic" with file name
     * "a.pdf" is classified as Pdf here, while renderPreview tests for infographic first.
     */
    private fun deliverableType(entity: ArtifactDetailEntityDto): DeliverableType = when {
        isPpt(entity) -> DeliverableType.Ppt
        isPdf(entity) -> DeliverableType.Pdf
        isInfographic(entity) -> DeliverableType.Infographic
        else -> DeliverableType.Unknown
    }

    /**
     * The primary entry is titled after the deliverable type. HTML and PDF entries have fixed
     * titles.
     */
    private fun exportMenuTitle(entity: ArtifactDetailEntityDto, format: DeliverableExportFormat): String = when (format) {
        DeliverableExportFormat.Primary -> when (deliverableType(entity)) {
            DeliverableType.Ppt -> getString(R.string.file_detail_export_ppt)
            DeliverableType.Infographic -> getString(R.string.file_detail_export_png)
            DeliverableType.Pdf -> getString(R.string.file_detail_export_pdf)
            DeliverableType.Unknown -> getString(R.string.file_detail_export)
        }
        DeliverableExportFormat.Html -> getString(R.string.file_detail_export_html)
        DeliverableExportFormat.Pdf -> getString(R.string.file_detail_export_pdf)
    }

    private fun exportMenuIcon(entity: ArtifactDetailEntityDto, format: DeliverableExportFormat): Int = when (format) {
        DeliverableExportFormat.Primary -> when (deliverableType(entity)) {
            DeliverableType.Ppt -> R.drawable.ic_files_menu_export_ppt
            DeliverableType.Infographic -> R.drawable.ic_files_menu_export_png
            DeliverableType.Pdf -> R.drawable.ic_files_menu_export_pdf
            DeliverableType.Unknown -> R.drawable.ic_files_menu_export_doc
        }
        DeliverableExportFormat.Html -> R.drawable.ic_files_menu_export_html
        DeliverableExportFormat.Pdf -> R.drawable.ic_files_menu_export_pdf
    }

    /**
     * Lowercase values sent as export_format in the download analytics event.
     */
    private fun analyticsValue(format: DeliverableExportFormat): String = when (format) {
        DeliverableExportFormat.Primary -> "primary"
        DeliverableExportFormat.Html -> "html"
        DeliverableExportFormat.Pdf -> "pdf"
    }

    /**
     * Matches only the exact card types "infographic" and "report_image", after lowercasing and
     * trimming.
     */
    private fun isInfographic(entity: ArtifactDetailEntityDto): Boolean {
        val type = entity.cardType.orEmpty().lowercase(Locale.US).trim()
        return type == "infographic" || type == "report_image"
    }

    /**
     * Matches any card type containing "ppt", or a file name ending in .ppt or .pptx, compared in
     * lowercase.
     */
    private fun isPpt(entity: ArtifactDetailEntityDto): Boolean {
        val type = entity.cardType.orEmpty().lowercase(Locale.US).trim()
        val fileName = entity.fileName.orEmpty().lowercase(Locale.US)
        return type == "report_pptx" || type.contains("ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".ppt")
    }

    /**
     * Matches a card type containing "pdf" or a file name ending in .pdf.
     */
    private fun isPdf(entity: ArtifactDetailEntityDto): Boolean {
        val type = entity.cardType.orEmpty().lowercase(Locale.US).trim()
        val fileName = entity.fileName.orEmpty().lowercase(Locale.US)
        return type == "report_pdf" || type.contains("pdf") || fileName.endsWith(".pdf")
    }

    /**
     * True only when the URL equals one of the entity's preview image URLs exactly.
     */
    private fun isImagePreviewUrl(entity: ArtifactDetailEntityDto, url: String): Boolean = entity.previewImageUrls.any { it == url }

    /**
     * Tracks the entry click, relaunches the app's launcher entry toward the voice tab with the
     * template extras, and closes this screen. Without a launch intent, only a toast is shown.
     */
    private fun openVoiceTabFromExplorePreview() {
        BeanAnalytics.track(
            "generate_entry_click",
            productAnalyticsProperties(detail) + mapOf("source" to "explore_template_detail"),
        )
        val launchIntent =
            packageManager.getLaunchIntentForPackage(packageName)
                ?: run {
                    BeanToast.makeText(this, R.string.file_detail_no_record, Toast.LENGTH_SHORT).show()
                    return
                }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the launcher activity instead
        // of stacking a new one.
        launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        launchIntent.putExtra("com.bean.client.EXTRA_OPEN_VOICE_TAB", true)
        currentExploreRecordingTemplateBinding()?.let { binding ->
            putRecordingTemplateBindingExtras(launchIntent, binding)
        }
        startActivity(launchIntent)
        finish()
    }

    /**
     * Only in explore mode. Each field takes the first non-blank value from the entity and then
     * the extras. The template name also falls back to the entity title and then the intent title.
     */
    private fun currentExploreRecordingTemplateBinding(): RecordingTemplateBinding? {
        if (!exploreMode) return null
        val current = detail
        return RecordingTemplateBinding(
            source = "EXPLORE",
            templateId = current?.templateId ?: fallbackTemplateId,
            templateCode = firstClean(current?.templateCode, fallbackTemplateCode),
            templateName = firstClean(current?.templateName, fallbackTemplateName, current?.title, fallbackTitle),
            cardType = firstClean(current?.cardType, cardType),
            sceneId = firstClean(current?.sceneId, fallbackSceneId),
            sceneName = firstClean(current?.sceneName, fallbackSceneName),
            deliverableId = firstClean(current?.deliverableId, deliverableId),
        )
            .normalized()
    }

    /**
     * Returns the first value that is non-blank after trimming, already trimmed, or null when all
     * are blank.
     */
    private fun firstClean(vararg values: String?): String? = values.firstNotNullOfOrNull { value ->
        value?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * Normalizes again and adds nothing if normalized() returns null. Null fields are left out, so
     * the receiver can tell an absent value from an empty one.
     */
    private fun putRecordingTemplateBindingExtras(intent: Intent, binding: RecordingTemplateBinding) {
        val normalized = binding.normalized() ?: return
        intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_SOURCE", normalized.source)
        normalized.templateId?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_ID", it) }
        normalized.templateCode?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_CODE", it) }
        normalized.templateName?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_NAME", it) }
        normalized.cardType?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_CARD_TYPE", it) }
        normalized.sceneId?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_SCENE_ID", it) }
        normalized.sceneName?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_SCENE_NAME", it) }
        normalized.deliverableId?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_DELIVERABLE_ID", it) }
    }

    /**
     * The primary preview image is used as given. The artifact preview URL and then the artifact
     * URL count only if their path looks like an image.
     */
    private fun infographicImageFallbackUrl(entity: ArtifactDetailEntityDto): String =
        entity.primaryPreviewImageUrl.ifEmpty {
            entity.artifactPreviewUrl.orEmpty().imageUrlOrBlank()
        }.ifEmpty {
            entity.artifactUrl.orEmpty().imageUrlOrBlank()
        }

    private fun String.imageUrlOrBlank(): String = trim().takeIf { url -> url.looksLikeImageUrl() }.orEmpty()

    /**
     * Only the path is checked, in lowercase, so query strings do not matter. If parsing throws,
     * the whole string is checked instead.
     */
    private fun String.looksLikeImageUrl(): Boolean {
        val path = runCatching { Uri.parse(this).path.orEmpty() }.getOrDefault(this).lowercase(Locale.US)
        return path.endsWith(".png") ||
            path.endsWith(".jpg") ||
            path.endsWith(".jpeg") ||
            path.endsWith(".webp") ||
            path.endsWith(".gif") ||
            path.endsWith(".bmp")
    }

    // Reads the slide media images out of a PPTX archive, ordered by their numbered file names.
    private fun extractPptxImages(bytes: ByteArray): List<ByteArray> {
        val images = mutableListOf<Pair<String, ByteArray>>()
        // Entries read before a failure stay in the list, so a damaged archive can still return
        // its first images.
        runCatching {
            ZipInputStream(bytes.inputStream()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // Backslashes become slashes and the name is lowercased for matching. The
                    // stored name keeps its original case.
                    val name = entry.name.replace('\\', '/').lowercase(Locale.US)
                    if (!entry.isDirectory && name.contains("ppt/media/") && isImageEntry(name)) {
                        images += entry.name.replace('\\', '/') to zip.readBytes()
                    }
                    // Closing each entry moves the stream to the next one whether or not its bytes
                    // were read.
                    zip.closeEntry()
                }
            }
        }.onFailure { error ->
            Log.w("FileDetailActivity", "event=ppt_extract_failed message=${error.message.orEmpty()}", error)
        }
        // Sorted by the padded key, so images come out in slide media order rather than archive
        // order.
        return images.sortedWith(compareBy({ naturalImageName(it.first) })).map { it.second }
    }

    /**
     * Expects an already lowercased name, as the caller provides.
     */
    private fun isImageEntry(name: String): Boolean = name.endsWith(".png") ||
        name.endsWith(".jpg") ||
        name.endsWith(".jpeg") ||
        name.endsWith(".webp") ||
        name.endsWith(".gif") ||
        name.endsWith(".bmp")

    // Sort key: the first number in the file name zero-padded, so "image10" comes after "image2".
    private fun naturalImageName(name: String): String {
        val base = name.substringAfterLast('/').lowercase(Locale.US)
        // Example: "ppt/media/image10.png" gives "00000010-image10.png", which sorts after
        // "00000002-image2.png". Numbers longer than 8 digits are not padded.
        val number = Regex("\\d+").find(base)?.value?.padStart(8, '0').orEmpty()
        return "$number-$base"
    }

    /**
     * Writes the bytes as <name>.png in a cache subfolder and returns a file URI string. A file
     * with the same name is overwritten, and any I/O failure is logged and gives null.
     */
    internal fun cacheFullscreenPreviewBytes(bytes: ByteArray, name: String): String? =
        runCatching {
            val dir = File(cacheDir, "file_detail_fullscreen_previews")
            dir.mkdirs()
            val file = File(dir, "${name}.png")
            file.writeBytes(bytes)
            Uri.fromFile(file).toString()
        }.onFailure { e ->
            Log.w(
                "FileDetailActivity",
                "event=fullscreen_preview_cache_failed name=$name message=${e.message.orEmpty()}",
                e
            )
        }.getOrNull()

    /**
     * Builds an android.resource URI from the resource id, so bundled drawables can go to the
     * fullscreen viewer like remote URLs.
     */
    private fun resourceImageUri(resId: Int): String =
        Uri.parse("android.resource://$packageName/$resId").toString()

    /**
     * Either field showing a failure marks the whole entity failed, even if the other still says
     * in progress.
     */
    private fun isFailed(entity: ArtifactDetailEntityDto): Boolean =
        isFailedStatus(entity.status) || isFailedStatus(entity.taskStatus)

    /**
     * The English values are compared lowercased and trimmed. The localized label must match
     * exactly after trimming.
     */
    private fun isFailedStatus(raw: String?): Boolean {
        val normalized = raw.orEmpty().lowercase(Locale.US).trim()
        return normalized == "failed" || normalized == "failure" || normalized == "error" ||
            raw?.trim() == "生成失败"
    }

    /**
     * Null or non-positive sizes give "". Under 1024 bytes the count is shown in bytes. Example:
     * 1536 gives "1.5K" and 2621440 gives "2.5M".
     */
    private fun formatSizeBytes(bytes: Int?): String {
        if (bytes == null) return ""
        if (bytes <= 0) return ""
        if (bytes < 1024) return "${bytes}B"
        if (bytes < 1048576) return String.format(Locale.US, "%.1fK", bytes / 1024.0)
        return String.format(Locale.US, "%.1fM", bytes / 1024.0 / 1024.0)
    }

    /**
     * Converts the entity for the shared export helpers. Numeric ids and sizes become Double, a
     * blank primary preview image becomes null, and taskStatus fills in a missing status.
     */
    private fun ArtifactDetailEntityDto.toDeliverableItemForExport(): DeliverableItem =
        DeliverableItem(
            artifactId?.toDouble(),
            artifactRole,
            artifactUrl,
            pdfArtifactUrl,
            htmlArtifactUrl,
            primaryPreviewImageUrl.takeIf { it.isNotBlank() },
            previewImageUrls,
            cardType,
            deliverableId = deliverableId,
            fileName = fileName,
            pdfFileName = pdfFileName,
            htmlFileName = htmlFileName,
            mimeType = mimeType,
            primary = null,
            recordId = recordId,
            sizeBytes = sizeBytes?.toDouble(),
            status = status ?: taskStatus,
            time = time,
            title = title,
        )

    /**
     * Null becomes "", and surrounding whitespace is removed.
     */
    private fun String?.cleanOrBlank(): String = this?.trim().orEmpty()

    /**
     * Cancels the share prompt job and dismisses the authorization dialog before the window goes
     * away.
     */
    override fun onDestroy() {
        cancelShareGuidePrompt()
        aiProcessingAuthorizationDialog?.dismiss()
        aiProcessingAuthorizationDialog = null
        super.onDestroy()
    }

    /**
     * Truncates toward zero. Example: 20dp at density 2.625 is 52.5, which gives 52px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Set.add returns false for a key already present, so each key produces at most one event per
     * activity instance.
     */
    private fun trackProductAnalyticsOnce(key: String, event: String, props: Map<String, Any>) {
        if (!trackedProductAnalyticsKeys.add(key)) return
        BeanAnalytics.track(event, props)
    }

    // Empty entity values fall back to the values read from the launch intent.
    private fun productAnalyticsProperties(entity: ArtifactDetailEntityDto?): Map<String, Any> = mapOf(
        "deliverable_id" to entity?.deliverableId.orEmpty().ifEmpty { deliverableId },
        "record_id" to entity?.recordId.orEmpty().ifEmpty { recordId },
        "product_type" to entity?.cardType.orEmpty().ifEmpty { cardType },
        "mime_type" to entity?.mimeType.orEmpty().ifEmpty { fallbackMimeType },
        "file_name" to entity?.fileName.orEmpty().ifEmpty { fallbackFileName },
        "source" to if (exploreMode) "explore_detail" else "file_detail",
    )

    /**
     * One row of the more menu. onClick runs after the menu has closed.
     */
    private data class DetailMenuAction(
        val iconRes: Int,
        val label: String,
        val textColor: Int,
        val onClick: () -> Unit
    )

    /**
     * Identifies the explore asset for favorite calls and for the result sent back to the caller.
     */
    internal data class ExploreFavoriteKey(
        val targetType: String,
        val targetRefId: String
    )

    /**
     * The EXTRA_ names match the literal keys read in onCreate, so createIntent and onCreate must
     * agree on them.
     */
    companion object {
        private const val TAG = "FileDetailActivity"
        private const val SUCCESS_CODE = "10000"
        private const val HTTP_NOT_FOUND = 404
        private const val HTTP_OK_CODE = "200"
        private const val LOADING_COPY_UNAVAILABLE_CODE = "404"
        private const val LOADING_TYPE_DELIVERABLE_GENERATION = "DELIVERABLE_GENERATION"
        // With the 34ms tick, a poll happens every 74 ticks, about 2.5 seconds.
        private const val GENERATING_REFRESH_INTERVAL_MS = 2_500L
        // About 29 animation steps per second.
        private const val GENERATING_ANIMATION_TICK_MS = 34L
        private const val STATUS_LABEL_GENERATING = "生成中"
        private const val SOURCE_EXPLORE = "explore"
        const val EXTRA_LOGIN_PROMPT_VISIBLE = "login_prompt_visible"
        private const val EXTRA_PAGE_BADGES = "page_badges"
        private const val EXTRA_SCENE_ID = "scene_id"
        private const val EXTRA_SCENE_NAME = "scene_name"
        private const val EXTRA_ASSET_TYPE = "asset_type"
        private const val EXTRA_ASSET_REF_ID = "asset_ref_id"
        private const val EXTRA_REGENERATABLE = "regeneratable"
        private const val EXTRA_RETRYABLE = "retryable"
        private const val EXTRA_SOURCE_AUDIO_PLAYABLE = "source_audio_playable"
        private const val EXTRA_SOURCE_SNAPSHOT_ID = "source_snapshot_id"
        private const val EXTRA_TEMPLATE_CODE = "template_code"
        private const val EXTRA_TEMPLATE_ID = "template_id"
        private const val EXTRA_TEMPLATE_NAME = "template_name"
        private const val EXTRA_SOURCE_AUDIO_STATUS = "source_audio_status"
        private const val FILE_DETAIL_SHARE_GUIDE_TOP_MARGIN_DP = 538
        private const val DEFAULT_DETAIL_CONTENT_TOP_PADDING_DP = 64
        private const val EXPLORE_DETAIL_CONTENT_TOP_PADDING_DP = 68
        private const val EXPLORE_TAG_LIMIT = 6

        // Alpha 15 out of 255, about 6% opacity, so each tag gets a faint tint behind black text.
        private val EXPLORE_TAG_COLORS = intArrayOf(
            Color.argb(15, 182, 66, 208),
            Color.argb(15, 0, 136, 255),
            Color.argb(15, 225, 68, 32),
            Color.argb(15, 98, 81, 253)
        )

        private const val FULLSCREEN_PREVIEW_CACHE_DIR = "file_detail_fullscreen_previews"

        const val EXTRA_DELIVERABLE_ID = "deliverable_id"
        const val EXTRA_RECORD_ID = "record_id"
        const val EXTRA_IS_SAMPLE_OR_GUIDE = "is_sample_or_guide"
        const val EXTRA_CARD_TYPE = "card_type"
        const val EXTRA_TITLE = "title"
        const val EXTRA_STATUS = "status"
        const val EXTRA_DATE_TIME = "date_time"
        const val EXTRA_SIZE = "size"
        const val EXTRA_SIZE_BYTES = "size_bytes"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_SOURCE_TEXT = "source_text"
        const val EXTRA_REGENERATE_PROMPT = "regenerate_prompt"
        const val EXTRA_RAW_STATUS = "raw_status"
        const val EXTRA_ARTIFACT_URL = "artifact_url"
        const val EXTRA_ARTIFACT_PREVIEW_IMAGE_URL = "artifact_preview_image_url"
        const val EXTRA_PDF_ARTIFACT_URL = "pdf_artifact_url"
        const val EXTRA_HTML_ARTIFACT_URL = "html_artifact_url"
        const val EXTRA_COVER_IMAGE_URL = "cover_image_url"
        const val EXTRA_FILE_NAME = "file_name"
        const val EXTRA_PDF_FILE_NAME = "pdf_file_name"
        const val EXTRA_HTML_FILE_NAME = "html_file_name"
        const val EXTRA_MIME_TYPE = "mime_type"
        private const val EXTRA_FAVORITE = "favorite"
        const val EXTRA_TITLE_UPDATED = "title_updated"
        const val EXTRA_FAVORITE_UPDATED = "favorite_updated"
        const val EXTRA_DELIVERABLE_DELETED = "deliverable_deleted"
        const val EXTRA_REGENERATION_SUBMITTED = "regeneration_submitted"

        // Same key as EXTRA_ARTIFACT_PREVIEW_IMAGE_URL, so either constant writes the same extra.
        const val EXTRA_PREVIEW_IMAGE_URL = "artifact_preview_image_url"

        // Same key as EXTRA_SOURCE_SNAPSHOT_ID, which onCreate reads as an int.
        const val EXTRA_SNAPSHOT_VERSION_ID = "source_snapshot_id"

        // Copies a list row into extras. Nullable Booleans are written only when known, so the
        // activity can tell "unknown" from false. Badges are trimmed and capped at six, and
        // template extras are written only when the row has a binding.
        fun createIntent(context: Context, row: FileDeliverableRow): Intent =
            Intent(context, FileDetailActivity::class.java).apply {
                putExtra(EXTRA_DELIVERABLE_ID, row.item.deliverableId.orEmpty())
                putExtra(EXTRA_RECORD_ID, row.item.recordId.orEmpty())
                putExtra(EXTRA_CARD_TYPE, row.item.cardType.orEmpty())
                putExtra(EXTRA_TITLE, row.title)
                putExtra(EXTRA_STATUS, row.statusLabel)
                putExtra(EXTRA_RAW_STATUS, row.item.status.orEmpty())
                putExtra(EXTRA_DATE_TIME, row.dateTimeLabel)
                putExtra(EXTRA_SIZE, row.sizeLabel)
                putExtra(EXTRA_SOURCE_TEXT, row.item.sourceText.orEmpty())
                putExtra(EXTRA_SOURCE_AUDIO_STATUS, row.item.sourceAudioStatus.orEmpty())
                row.item.sourceAudioPlayable?.let { putExtra(EXTRA_SOURCE_AUDIO_PLAYABLE, it) }
                row.item.regeneratable?.let { putExtra(EXTRA_REGENERATABLE, it) }
                row.item.retryable?.let { putExtra(EXTRA_RETRYABLE, it) }
                row.item.regeneratePrompt
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { putExtra(EXTRA_REGENERATE_PROMPT, it) }
                putExtra(EXTRA_ARTIFACT_URL, row.item.artifactUrl.orEmpty())
                putExtra(EXTRA_PDF_ARTIFACT_URL, row.item.pdfArtifactUrl.orEmpty())
                putExtra(EXTRA_HTML_ARTIFACT_URL, row.item.htmlArtifactUrl.orEmpty())
                putExtra(EXTRA_PREVIEW_IMAGE_URL, row.item.artifactPreviewImageUrl.orEmpty())
                putExtra(EXTRA_COVER_IMAGE_URL, row.item.coverImageUrl.orEmpty())
                putExtra(EXTRA_FILE_NAME, row.item.fileName.orEmpty())
                putExtra(EXTRA_PDF_FILE_NAME, row.item.pdfFileName.orEmpty())
                putExtra(EXTRA_HTML_FILE_NAME, row.item.htmlFileName.orEmpty())
                putExtra(EXTRA_MIME_TYPE, row.item.mimeType.orEmpty())
                // Written as a double (0.0 when unknown) to match the getDoubleExtra read in
                // onCreate.
                putExtra(EXTRA_SIZE_BYTES, row.item.sizeBytes ?: 0.0)
                putExtra(EXTRA_ASSET_TYPE, row.item.assetType.orEmpty())
                putExtra(EXTRA_ASSET_REF_ID, row.item.assetRefId.orEmpty())
                putExtra(EXTRA_FAVORITE, row.item.favorite == true)
                row.item.selectedExploreAsset?.sourceSnapshotId
                    ?.takeIf { it > 0 }
                    ?.let { putExtra(EXTRA_SNAPSHOT_VERSION_ID, it) }
                // An empty badge list writes no extra at all, which onCreate reads as an empty
                // list.
                row.item.pageBadges
                    .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
                    .take(EXPLORE_TAG_LIMIT)
                    .takeIf { it.isNotEmpty() }
                    ?.let { putStringArrayListExtra(EXTRA_PAGE_BADGES, ArrayList(it)) }
                row.item.recordingTemplateBinding?.let { binding ->
                    binding.templateId?.let { putExtra(EXTRA_TEMPLATE_ID, it) }
                    binding.templateCode?.let { putExtra(EXTRA_TEMPLATE_CODE, it) }
                    binding.templateName?.let { putExtra(EXTRA_TEMPLATE_NAME, it) }
                    binding.sceneId?.let { putExtra(EXTRA_SCENE_ID, it) }
                    binding.sceneName?.let { putExtra(EXTRA_SCENE_NAME, it) }
                }
            }

        // Same extras as createIntent plus source "explore", which turns on explore mode.
        fun createExploreIntent(context: Context, row: FileDeliverableRow): Intent =
            createIntent(context, row).apply {
                putExtra(EXTRA_SOURCE, "explore")
            }

        /**
         * status 或 taskStatus 任一为进行中状态即视为生成中。
         */
        private fun isGenerating(entity: ArtifactDetailEntityDto): Boolean =
            isInProgressStatus(entity.status) || isInProgressStatus(entity.taskStatus)

        // Trims, lowercases, and requires an exact match in the set. Example: " Running " is in
        // progress, "done" is not, and null or blank gives false.
        private fun isInProgressStatus(raw: String?): Boolean {
            val x = raw?.trim()?.lowercase(Locale.US).orEmpty()
            if (x.isEmpty()) return false
            return x in setOf(
                "生成中", "generating", "queued", "queue", "running", "pending", "accepted",
                "processing", "in_progress", "wait", "waiting", "submitted", "submit",
                "creating", "create", "building", "build", "rendering", "render",
                "preparing", "prepare",
            )
        }
    }
}

package com.bean.client.files.ui

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.shell.ui.BeanEdgeToEdge
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {

    /**
     * The view model is scoped to this activity and is kept across configuration changes.
     */
    private val viewModel: FileDetailViewModel by viewModels()

    private lateinit var binding: ActivityFileDetailBinding
    private var deliverableId: String = ""
    private var recordId: String = ""
    private var cardType: String = ""
    /**
     * These values are filled from intent extras in onCreate. A missing string extra becomes
     * empty, and the nullable fields stay null when their extra is absent.
     */
    private var fallbackTitle: String = ""
    private var fallbackStatus: String = ""
    private var fallbackRawStatus: String = ""
    private var fallbackDateTime: String = ""
    private var fallbackSize: String = ""
    private var fallbackSizeBytes: Int? = null
    private var fallbackSourceText: String = ""
    private var fallbackSourceAudioStatus: String = ""
    private var fallbackSourceAudioPlayable: Boolean? = null
    private var fallbackRegeneratable: Boolean? = null
    private var fallbackRetryable: Boolean? = null
    private var fallbackRegeneratePrompt: String = ""
    private var fallbackArtifactUrl: String = ""
    private var fallbackPdfArtifactUrl: String = ""
    private var fallbackHtmlArtifactUrl: String = ""
    private var fallbackPreviewImageUrl: String = ""
    private var fallbackCoverImageUrl: String = ""
    private var fallbackFileName: String = ""
    private var fallbackPdfFileName: String = ""
    private var fallbackHtmlFileName: String = ""
    private var fallbackMimeType: String = ""
    private var fallbackTemplateId: Long? = null
    private var fallbackTemplateCode: String = ""
    private var fallbackTemplateName: String = ""
    private var fallbackSceneId: String = ""
    private var fallbackSceneName: String = ""
    private var fallbackAssetType: String = ""
    private var fallbackAssetRefId: String = ""
    private var fallbackSourceSnapshotId: Int? = null
    private var fallbackPageBadges: List<String> = emptyList()
    private var currentFavorite: Boolean = false
    private var exploreMode: Boolean = false
    private var isSampleOrGuide: Boolean = false
    private var loginPromptVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeanEdgeToEdge.apply(window, true, true)
        binding = ActivityFileDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindAiDisclaimer()
        binding.shareButtonIcon.setImageResource(R.drawable.ic_files_figma_share)

        // This must follow setContentView, because it works on views from the inflated binding.
        applySystemInsets()
        applyGlassSurfaces()

        // The toolbar navigation, the detail back button and the generating back button all just
        // close the screen.
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.detailBackButton.setOnClickListener { finish() }
        binding.generatingBack.setOnClickListener { finish() }
        fallbackTitle = intent.getStringExtra("title").orEmpty()
        // A missing or empty title extra shows the default detail title instead.
        binding.toolbar.title = fallbackTitle.ifEmpty { getString(R.string.file_detail_title) }
        deliverableId = intent.getStringExtra("deliverable_id").orEmpty()
        fallbackStatus = intent.getStringExtra("status").orEmpty()
        fallbackRawStatus = intent.getStringExtra("raw_status").orEmpty()
        fallbackDateTime = intent.getStringExtra("date_time").orEmpty()
        fallbackSize = intent.getStringExtra("size").orEmpty()
        fallbackSourceText = intent.getStringExtra("source_text").orEmpty()
        fallbackSourceAudioStatus = intent.getStringExtra("source_audio_status").orEmpty()
        // hasExtra separates a missing flag (null, unknown) from an explicit false. A plain
        // getBooleanExtra would lose that difference. The same holds for the next two flags.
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
        // size_bytes is read as a Double. Zero, negative or missing becomes null, and toInt
        // truncates, so 1536.9 gives 1536. Values above Int.MAX_VALUE saturate to Int.MAX_VALUE.
        fallbackSizeBytes = intent.getDoubleExtra("size_bytes", 0.0)
            .takeIf { it > 0.0 }
            ?.toInt()
        // Unlike the snapshot id below, a template_id of 0 is kept when the extra is present. Only
        // a missing extra gives null.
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
        // A snapshot id of 0 or below counts as absent.
        fallbackSourceSnapshotId = intent.getIntExtra("source_snapshot_id", 0).takeIf { it > 0 }
        // A missing list gives an empty list. Badges are trimmed, and blank ones are dropped.
        fallbackPageBadges = intent.getStringArrayListExtra("page_badges")
            .orEmpty()
            .mapNotNull { badge -> badge.trim().ifEmpty { null } }
        currentFavorite = intent.getBooleanExtra("favorite", false)
        recordId = intent.getStringExtra("record_id").orEmpty()
        cardType = intent.getStringExtra("card_type").orEmpty()
        // Only the exact, case-sensitive value "explore" turns on explore mode.
        exploreMode = intent.getStringExtra("source").orEmpty() == "explore"
        isSampleOrGuide = intent.getBooleanExtra("is_sample_or_guide", false)
        loginPromptVisible = intent.getBooleanExtra("login_prompt_visible", false)
        // These calls come after every extra is read, so all fallback fields are already set when
        // they run.
        applyPreviewContentSpacing()
        prepareInitialPreviewState()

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
        binding.detailMoreMenu.setOnClickListener(::onDetailMoreMenuClick)
        binding.viewRecordingDetail.setOnClickListener { openRecordingDetailFromGenerating() }
        binding.successViewRecordingDetail.setOnClickListener { openRecordingDetailFromGenerating() }
        binding.editTitleButton.setOnClickListener { showEditTitleDialog() }
        binding.favoriteButton.setOnClickListener { toggleExploreFavorite() }
        // The generating view is shown from the intent's status before loadDetail runs or any UI
        // state is rendered. The literal status text is checked alongside isInProgressStatus.
        if (fallbackStatus == "生成中" || isInProgressStatus(fallbackStatus)) {
            showGenerating(null)
        }
        loadDetail()
        // Collection stops below STARTED and restarts on return, so render receives the current
        // state again each time the screen is started.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(::render)
            }
        }
    }

    private fun applySystemInsets() {
        BeanEdgeToEdge.applySystemBarsPadding(binding.previewContainer)
        BeanEdgeToEdge.applySystemBarsPadding(binding.generatingContainer)
        allowGeneratingLoadingOverflow()
    }

    private fun bindAiDisclaimer() {
        // If loadLabel throws or yields a blank label, the brand falls back to the string
        // resource.
        val brandName = runCatching {
            applicationContext.applicationInfo.loadLabel(applicationContext.packageManager).toString().trim()
        }.getOrNull().orEmpty().ifBlank {
            getString(R.string.file_detail_ai_disclaimer_fallback_brand)
        }
        binding.successAiDisclaimer.text = getString(R.string.file_detail_ai_disclaimer, brandName)
    }
}

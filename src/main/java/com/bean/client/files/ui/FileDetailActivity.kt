package com.bean.client.files.ui

import android.app.Dialog
import android.graphics.Color
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.session.SessionRepository
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.recording.data.share.RecordingShareRepository
import com.bean.client.recording.domain.RecordingLoadingCopy
import com.bean.client.recording.navigation.ShareGuidePromptCardView
import com.bean.client.recording.navigation.ShareGuidePromptStore
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import javax.inject.Inject

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {

    private lateinit var binding: ActivityFileDetailBinding

    @Inject lateinit var deliverablesApi: DeliverablesApiService
    /**
     * These injected fields are set during super.onCreate(). Reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var authApi: AuthApiService
    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var recordingShareRepository: RecordingShareRepository

    private var detail: ArtifactDetailEntityDto? = null
    private var detailLoadInFlight: Boolean = false
    private var previewLoadSeq: Long = 0L
    private var previewUrl: String = ""
    private var sourceUrl: String = ""
    private var deliverableId: String = ""
    private var recordId: String = ""
    private var currentFavorite: Boolean = false
    private var favoriteMutationInFlight: Boolean = false
    private var favoriteLoginCheckInFlight: Boolean = false
    private var aiProcessingAuthorizationDialog: Dialog? = null
    private var hasLoginSession: Boolean = false
    private var loginPromptVisible: Boolean = false
    private var isSampleOrGuide: Boolean = false
    private var cardType: String = ""
    private var fallbackTitle: String = ""
    private var fallbackStatus: String = ""
    private var fallbackDateTime: String = ""
    private var fallbackSize: String = ""
    private var fallbackSourceText: String = ""
    private var fallbackSourceAudioStatus: String = ""
    private var fallbackRegeneratePrompt: String = ""
    private var fallbackTemplateId: Long? = null
    private var fallbackSourceSnapshotId: Int? = null
    /**
     * In these nullable fallbacks, null means no value was given. It is kept apart from false or
     * 0.
     */
    private var fallbackSourceAudioPlayable: Boolean? = null
    private var fallbackRegeneratable: Boolean? = null
    private var fallbackRetryable: Boolean? = null
    private var fallbackSizeBytes: Int? = null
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
    private var fallbackPageBadges: List<String> = emptyList()
    private var exploreMode: Boolean = false
    private var regenerationSubmitting: Boolean = false
    private var generatingLoadingKey: String? = null
    private var generatingLoadingCopy: RecordingLoadingCopy? = null
    private var generatingLoadingStartedAtMs: Long = 0L
    private var generatingRefreshInFlight: Boolean = false
    /**
     * Starts at -1, before any frame is drawn.
     */
    private var lastGeneratingFrame: Int = -1
    /**
     * A LinkedHashSet keeps insertion order and holds each key at most once, so adding a duplicate
     * key has no effect.
     */
    private val generatingAnimationRefreshKeys = LinkedHashSet<String>()
    private var deliverableOpenSucceededTraced: Boolean = false
    private var shareGuidePromptCard: ShareGuidePromptCardView? = null
    private var shareGuidePromptJob: Job? = null
    private var didShowShareGuidePromptInCurrentSession: Boolean = false
    private var fullscreenPreviewUrls: List<String> = emptyList()
    private val trackedProductAnalyticsKeys: MutableSet<String> = LinkedHashSet()
    /**
     * Built once, on first use, for this activity instance. It follows redirects, including ones
     * that switch between HTTP and HTTPS, so a preview URL that redirects still resolves to its
     * final target.
     */
    private val previewHttpClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
    }
    /**
     * Lazy, so the store is created only on first access, after the activity already exists.
     */
    private val shareGuidePromptStore by lazy { ShareGuidePromptStore(this) }

    companion object {
        private const val TAG = "FileDetailActivity"
        /**
         * Response codes kept as strings are compared as text. HTTP_NOT_FOUND is the only one held
         * as an Int, so "404" and 404 never match each other directly.
         */
        private const val SUCCESS_CODE = "10000"
        private const val HTTP_NOT_FOUND = 404
        private const val HTTP_OK_CODE = "200"
        private const val LOADING_COPY_UNAVAILABLE_CODE = "404"
        private const val LOADING_TYPE_DELIVERABLE_GENERATION = "DELIVERABLE_GENERATION"
        /**
         * With a 34 ms animation tick, about 73 frames (2500 / 34) pass between two 2.5 s status
         * refreshes. The tick alone gives roughly 29 frames per second (1000 / 34).
         */
        private const val GENERATING_REFRESH_INTERVAL_MS = 2_500L
        private const val GENERATING_ANIMATION_TICK_MS = 34L
        private const val STATUS_LABEL_GENERATING = "生成中"
        private const val SOURCE_EXPLORE = "explore"
        /**
         * Public extras can be used by other classes. The private ones can only be read and
         * written inside this file.
         */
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
        /**
         * Explore mode uses 68 dp instead of 64 dp. At density 3.0 these are 204 px and 192 px.
         */
        private const val DEFAULT_DETAIL_CONTENT_TOP_PADDING_DP = 64
        private const val EXPLORE_DETAIL_CONTENT_TOP_PADDING_DP = 68
        private const val EXPLORE_TAG_LIMIT = 6

        /**
         * An alpha of 15 out of 255 gives each tag background about 6% opacity.
         */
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
    }
}

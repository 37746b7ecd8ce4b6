/*
 * Builds the home tab's scrolling list of cards by hand from HomePageContent, and runs the
 * actions, menus, exports, sharing and inline audio playback that those cards offer.
 * HomeListViewCreatedJobs, started from onViewCreated in each STARTED period, feeds view-model
 * state to the render methods, listens for push events and ticks the playback UI every 250 ms.
 * renderContent tears down the previous cards, hero pager and playback before rebuilding, so
 * heroPager, heroAdapter and conversationViews only refer to views of the latest render. Playback
 * lives in the immutable playback value, one MediaPlayer and at most one decrypted temp file, and
 * stopConversationPlayback resets all three together. parseHomeCardColor turns server color
 * strings into ints for card gradients.
 */
package com.bean.client.home.ui

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil.load
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.data.remote.dto.DeliverableTitleUpdateRequestDto
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.DeliverableType
import com.bean.client.deliverables.deliverableType
import com.bean.client.deliverables.exportUrl
import com.bean.client.home.R
import com.bean.client.home.data.ShareHomepageSetupRepository
import com.bean.client.home.databinding.FragmentHomeBinding
import com.bean.client.home.domain.HomeCardPayload
import com.bean.client.home.domain.HomeConversation
import com.bean.client.home.domain.HomeDeliverable
import com.bean.client.home.domain.HomeGenerationRecommendation
import com.bean.client.home.domain.HomeHero
import com.bean.client.home.domain.HomeHeroItem
import com.bean.client.home.domain.HomeImageCard
import com.bean.client.home.domain.HomePageContent
import com.bean.client.home.domain.HomeRecentConversations
import com.bean.client.home.domain.HomeRecentDeliverables
import com.bean.client.home.domain.HomeRecommendedRecordingScenes
import com.bean.client.home.domain.HomeRedirect
import com.bean.client.home.domain.HomeStableOverview
import com.bean.client.me.ui.NotificationCenterActivity
import com.bean.client.recording.data.EncryptedAudioPlaybackPreparer
import com.bean.client.recording.data.share.RecordingShareRepository
import com.bean.client.recording.domain.RecordingApiResult
import com.bean.client.recording.domain.RecordingDetailRepository
import com.bean.client.recording.export.downloadRecordingDeliverableExport
import com.bean.client.recording.export.recordingDeliverableExportMimeType
import com.bean.client.recording.navigation.DeliverableDetailLauncher
import com.bean.client.recording.navigation.DeliverableDetailRouteArgs
import com.bean.client.recording.navigation.DeliverablesListLauncher
import com.bean.client.recording.navigation.RecordingDetailLauncher
import com.bean.client.recording.navigation.RecordingDetailRouteArgs
import com.bean.client.recording.navigation.RecordingShareSourceType
import com.bean.client.recording.navigation.RecordingShareTarget
import com.bean.client.recording.navigation.SelectGenerateToolNavigator
import com.bean.client.recording.share.RecordingShareCreator
import com.bean.client.recording.share.RecordingShareHomepageRequiredException
import com.bean.client.shell.HomeTabHost
import com.bean.client.shell.MainTabFragment
import com.bean.client.shell.ui.BeanToast
import com.bean.client.ui.main.MainShellFragment
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Turns a server color string into a color int; null, empty or whitespace-only input returns
 * fallback before any parsing.
 */
internal fun parseHomeCardColor(
    colorText: String?,
    fallback: Int,
): Int {
    // Accepts "#RRGGBB", "0xRRGGBB" or bare hex digits; anything unparseable yields the fallback.
    val normalized =
        colorText
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { raw ->
                when {
                    // A leading "#" is passed through unchanged, so whether the digits are valid
                    // is left to Color.parseColor.
                    raw.startsWith("#") -> raw
                    // Only the two prefix characters are swapped: "0xFF336699" becomes
                    // "#FF336699", which parseColor reads with alpha FF first.
                    raw.startsWith("0x", ignoreCase = true) -> "#${raw.drop(2)}"
                    // Bare digits need exactly 6 or 8 hex characters: "336699" becomes "#336699",
                    // while "33669" reaches the else branch unchanged and then fails parsing.
                    raw.matches(Regex("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) -> "#$raw"
                    else -> raw
                }
            }
            ?: return fallback
    // Color.parseColor throws IllegalArgumentException on unknown input, and runCatching turns
    // that into fallback; text kept as is by the else branch, such as a color name like "red" that
    // parseColor knows, can still parse.
    return runCatching { Color.parseColor(normalized) }.getOrDefault(fallback)
}

/**
 * The home tab: the lifecycle feed of cards from api/app/home, pull to refresh, inline playback
 * of recent conversations and the menus of recent deliverables.
 */
@AndroidEntryPoint
class HomeListFragment : Hilt_HomeListFragment(), MainTabFragment {
    /**
     * Hilt fills these fields in onAttach. The launchers open detail and list screens, and the
     * repositories and API serve the export, rename and share calls.
     */
    @Inject lateinit var recordingDetailLauncher: RecordingDetailLauncher
    @Inject lateinit var deliverableDetailLauncher: DeliverableDetailLauncher
    @Inject lateinit var deliverablesListLauncher: DeliverablesListLauncher
    @Inject lateinit var selectGenerateToolNavigator: SelectGenerateToolNavigator
    /**
     * UpdateHomeTitleCall reads this field directly through the fragment to rename recordings.
     */
    @Inject lateinit var recordingDetailRepository: RecordingDetailRepository
    @Inject lateinit var recordingShareRepository: RecordingShareRepository
    /**
     * Handed to ShareHomepageSetupSheet when a share needs a homepage first.
     */
    @Inject lateinit var shareHomepageSetupRepository: ShareHomepageSetupRepository
    /**
     * Decrypts encrypted final audio into a temporary file for playback and export; each such file
     * is later passed back to deletePreparedFile.
     */
    @Inject lateinit var encryptedAudioPlaybackPreparer: EncryptedAudioPlaybackPreparer
    /**
     * Serves artifact details for deliverable exports and the title updates for deliverable
     * renames.
     */
    @Inject lateinit var deliverablesApi: DeliverablesApiService

    /**
     * The owner is this fragment, resolved once on first use; LazyThreadSafetyMode.NONE assumes
     * that use comes from one thread.
     */
    private val viewModelOwner = lazy(LazyThreadSafetyMode.NONE, ViewModelsOwnerProvider(ViewModelsFragmentProvider(this)))
    /**
     * Built from the store, creation extras and factory of the owner above, with no extras
     * producer, and with the fragment's default factory as the fallback.
     */
    internal val viewModel: HomeViewModel by createViewModelLazy(
        HomeViewModel::class,
        ViewModelsStoreProvider(viewModelOwner),
        ViewModelsExtrasProvider(null, viewModelOwner),
        ViewModelsFactoryProvider(this, viewModelOwner),
    )

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * stopConversationPlayback tests _binding directly.
     */
    private var _binding: FragmentHomeBinding? = null
    internal val binding: FragmentHomeBinding get() = _binding!!
    /**
     * The last content passed to renderContent. Equal content is skipped, and clearing this field
     * in onDestroyView forces a full rebuild for the next view.
     */
    internal var currentContent: HomePageContent? = null
    /**
     * The hero page to start from when the hero card is rebuilt; heroCard clamps it to the current
     * item count.
     */
    internal var currentHeroIndex: Int = 0
    internal val firstLaunchRunner = FirstLaunchRunner()

    /**
     * Pager and adapter of the most recently built hero card, or null. They are cleared before
     * each rebuild and in onDestroyView, so auto-advance and resets find no stale pager.
     */
    private var heroPager: ViewPager2? = null
    private var heroAdapter: HomeHeroPagerAdapter? = null
    /**
     * Auto-advance period in ms; zero or less disables auto-advance.
     */
    private var heroIntervalMs: Long = 0L
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly what postDelayed scheduled.
     */
    private val heroAutoAdvance = Runnable { advanceHero() }
    /**
     * Created on first need and reused across state updates; when the prompt should hide it is
     * dismissed but kept.
     */
    private var phoneBindingSheet: HomePhoneBindingSheet? = null
    /**
     * The required redirect already acted on, so repeated emissions of the same content do not
     * navigate twice. onDestroyView does not reset it, so it survives view recreation.
     */
    private var handledRedirect: HomeRedirect? = null

    /**
     * Snapshot of which record is expanded, preparing or playing, plus position and duration. Each
     * change replaces it with a copy, and stopConversationPlayback resets it to the default.
     */
    private var playback = HomeConversationPlaybackState()
    /**
     * At most one player exists; startConversationPlayback creates it and only
     * stopConversationPlayback releases it.
     */
    private var player: MediaPlayer? = null
    /**
     * The decrypted temp file behind the current player, deleted on stop.
     */
    private var preparedAudioFile: File? = null
    /**
     * Playback widgets of the rows on screen, keyed by recordId. Rows with a blank recordId are
     * not registered, and a repeated recordId keeps only the last row.
     */
    private val conversationViews = mutableMapOf<String, HomeConversationViews>()
    /**
     * Absolute scroll distance in px since the current row was expanded; reset whenever new
     * playback starts.
     */
    private var scrollSinceExpandPx = 0

    /** The first job of the view: renders every home state while the view is started. */
    internal inner class FirstLaunchRunner {
        suspend fun run() = observeHomeState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.refresh.setNativePullRefreshIndicator(binding.homeNativePullRefresh)
        // The pull gesture and a tap on the error state both go through the same
        // refreshFromUserPull path.
        binding.refresh.setOnRefreshListener { viewModel.refreshFromUserPull() }
        binding.homeErrorState.setOnClickListener { viewModel.refreshFromUserPull() }
        // Each scroll adds its absolute delta, so scrolling down 80 px and back up 50 px counts as
        // 130 px; the collapse policy compares that total with 120 dp.
        binding.homeScroll.setOnScrollChangeListener { _: View, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            scrollSinceExpandPx += abs(scrollY - oldScrollY)
            if (HomeConversationPlaybackCollapsePolicy.shouldCollapseAfterScrollDistance(playback.expandedRecordId, scrollSinceExpandPx, dp(120))) {
                stopConversationPlayback()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels these jobs when the view drops below STARTED and runs a
            // fresh HomeListViewCreatedJobs at each new start, so rendering, push listening and
            // the playback tick pause while the screen is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                HomeListViewCreatedJobs(this@HomeListFragment).run(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from a screen opened over the shell (login, a detail): the feed may have changed.
        viewModel.refreshAfterExternalNavigation()
    }

    override fun onTabSelected() {
        viewModel.refresh()
    }

    override fun onTabDoubleTap() {
        binding.homeScroll.smoothScrollTo(0, 0)
    }

    /**
     * Order matters here. Playback stops while the binding is still set, so its final UI tick
     * runs. The hero callback is removed before the pager reference is dropped, and _binding is
     * cleared last, just before the superclass call.
     */
    override fun onDestroyView() {
        stopConversationPlayback()
        heroPager?.removeCallbacks(heroAutoAdvance)
        heroPager = null
        heroAdapter = null
        // The sheet belongs to this view and is dropped; the next view creates a new one.
        phoneBindingSheet?.dismissFromState()
        phoneBindingSheet = null
        conversationViews.clear()
        currentContent = null
        _binding = null
        super.onDestroyView()
    }

    internal fun renderLoadFailure() {
        binding.homeErrorTitle.setText(R.string.home_load_failed_title)
        // Reads the current state rather than a parameter, so the newest error message is shown,
        // or the pull-to-retry hint when there is none.
        binding.homeErrorSubtitle.text = viewModel.state.value.errorMessage ?: getString(R.string.home_pull_to_retry)
    }

    /**
     * Rebuilds every card view from scratch without diffing, so the old rows' playback and
     * scroll-related state is discarded.
     */
    internal fun renderContent(content: HomePageContent) {
        // Every state is collected, so the same content comes again with phone or badge updates.
        if (content == currentContent) return
        currentContent = content
        val background = content.backgroundImage?.url
        // The background view is hidden for a null or blank URL, and an image is only loaded
        // otherwise.
        binding.homeBackgroundImage.isVisible = !background.isNullOrBlank()
        if (!background.isNullOrBlank()) binding.homeBackgroundImage.load(background)
        // Playback, the hero pager and the row map are torn down before removeAllViews because
        // they refer to views that are about to be discarded.
        stopConversationPlayback()
        heroPager?.removeCallbacks(heroAutoAdvance)
        heroPager = null
        heroAdapter = null
        conversationViews.clear()
        val container = binding.homeCardsContainer
        container.removeAllViews()
        // The local guide image goes above all server cards and starts a recording through
        // handleAction when tapped.
        if (HomeS0GuideRenderPolicy.shouldUseLocalGuide(content)) {
            container.addView(ImageView(requireContext()).apply {
                id = R.id.home_s0_guide_recording_screen
                adjustViewBounds = true
                setImageResource(R.drawable.home_s0_guide_recording_visual)
                setOnClickListener { handleAction("START_RECORDING") }
            }, cardParams())
        }
        content.cards.forEachIndexed { index, card ->
            val view = cardView(content, card.payload)
            // Each card view is tagged with the HomeCardIdentity key of its card and its position.
            view.tag = HomeCardIdentity.key(card, index)
            container.addView(view)
        }
    }

    internal fun handleLifecycleRedirectIfNeeded(content: HomePageContent) {
        // Only redirects marked isRequired act; optional ones and a null redirect return here.
        val redirect = content.redirect?.takeIf { it.isRequired } ?: return
        // Comparing with the last handled redirect keeps re-emissions of the same content from
        // navigating again.
        if (redirect == handledRedirect) return
        handledRedirect = redirect
        // The target goes through the same routing as card taps, so an unknown target does
        // nothing.
        handleAction(redirect.target)
    }

    /**
     * Hides the sheet whenever there is no login session or the prompt is not visible; otherwise
     * it shows or updates the sheet in place.
     */
    internal fun syncPhoneBindingPrompt(state: HomeUiState) {
        if (!state.hasLoginSession || !state.phoneBinding.visible) {
            phoneBindingSheet?.dismissFromState()
            return
        }
        val sheet = phoneBindingSheet ?: HomePhoneBindingSheet(
            host = this,
            onSendCode = { phone -> viewModel.sendPhoneBindingSms(phone, ::toast) },
            onBind = { phone, code -> viewModel.bindPhoneFromPrompt(phone, code, ::toast) },
            onSkip = { viewModel.skipPhoneBindingPrompt() },
        ).also { phoneBindingSheet = it }
        sheet.showOrUpdate(state.phoneBinding)
    }

    /**
     * The ratio comes from the item's image and the accessibility label from accessibilityTitle or
     * title; requestLayout makes the new ratio apply on the next layout pass.
     */
    internal fun applyHeroFrame(card: AspectRatioFrameLayout, item: HomeHeroItem) {
        card.aspectRatio = item.image?.aspectRatio
        card.contentDescription = item.accessibilityTitle ?: item.title
        card.requestLayout()
    }

    /** Moves the looping pager back to the middle block before it reaches either end. */
    internal fun syncHeroPagerStableIds() {
        val pager = heroPager ?: return
        val adapter = heroAdapter ?: return
        val block = adapter.blockSize
        // With 3 items, itemCount is 3000. The reset fires when currentItem is below 3 or at least
        // 2997, and jumps without animation to 1500 + currentHeroIndex.
        if (block > 1 && (pager.currentItem < block || pager.currentItem >= adapter.itemCount - block)) {
            pager.setCurrentItem(adapter.startPosition(currentHeroIndex), false)
        }
        // Any pending advance is cancelled first, so at most one is ever queued. A new one is
        // posted only for a looping pager with a positive interval.
        pager.removeCallbacks(heroAutoAdvance)
        if (block > 1 && heroIntervalMs > 0) pager.postDelayed(heroAutoAdvance, heroIntervalMs)
    }

    /**
     * Moves one page forward with animation; it does not schedule the next advance, which only
     * syncHeroPagerStableIds posts.
     */
    private fun advanceHero() {
        val pager = heroPager ?: return
        pager.setCurrentItem(pager.currentItem + 1, true)
    }

    /**
     * Reached through ShareConversationAction or ShareDeliverableAction when a share fails for
     * lack of a homepage; the completion callback is empty.
     */
    internal fun showHomepageSetupSheet() {
        ShareHomepageSetupSheet.show(requireActivity(), shareHomepageSetupRepository) {}
    }

    /**
     * Takes screen-level touch events and returns true only when it stopped playback; the collapse
     * policy decides from the expanded id and whether the touch hit the chip.
     */
    fun collapseHomeConversationPlaybackFromGlobalTouch(event: MotionEvent): Boolean {
        val expanded = playback.expandedRecordId
        val chip = expanded?.let { conversationViews[it]?.playbackChip }
        // rawX and rawY are screen coordinates, matching getGlobalVisibleRect. A missing chip or
        // no expanded row counts as outside.
        val inside = chip != null && Rect().also { chip.getGlobalVisibleRect(it) }.contains(event.rawX.toInt(), event.rawY.toInt())
        if (!HomeConversationPlaybackCollapsePolicy.shouldCollapseOnOutsideTouch(expanded, inside)) return false
        stopConversationPlayback()
        return true
    }

    /**
     * Pushes the playback state into every registered row. It first refreshes the stored position
     * from the player, then sets each row's icon, visibility and progress.
     */
    internal fun tickHomeConversationPlaybackUi() {
        val current = player
        // Position is read only while a record is playing, so a paused row keeps its last
        // position.
        if (current != null && playback.playingRecordId != null) {
            playback = playback.copy(positionMs = current.currentPosition.toLong())
        }
        conversationViews.forEach { (recordId, views) ->
            val expanded = playback.isExpanded(recordId)
            views.playbackToggle.setImageResource(if (playback.isPlaying(recordId)) R.drawable.ic_home_pause_white else R.drawable.ic_home_play_white)
            views.fixedPlaybackSlot.isVisible = expanded
            views.playbackTime.isVisible = expanded
            views.badges.isVisible = !expanded
            views.duration.isVisible = !expanded
            if (expanded) {
                val duration = playback.durationMs
                // Progress is the fraction played: 45_000 of 180_000 ms gives 0.25. A zero
                // duration before prepare gives 0.
                views.waveform.progress = if (duration > 0) playback.positionMs.toFloat() / duration else 0f
                // Shown as position/duration, for example 0:45/3:00.
                views.playbackTime.text = "${formatTime(playback.positionMs)}/${formatTime(duration)}"
            }
        }
    }

    /**
     * Writes an export into a subfolder of Downloads through MediaStore on the IO dispatcher and
     * returns its content URI. MediaStore.Downloads and RELATIVE_PATH need API 29 or later.
     */
    internal suspend fun writeHomeExportToDownloads(
        context: Context,
        fileName: String,
        mimeType: String,
        writer: (OutputStream) -> Unit,
    ): Uri = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Bean")
            // A pending entry keeps the half-written file hidden from other apps until the update
            // below clears the flag.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val item = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("Unable to create export file")
        try {
            // use closes the stream after writer returns or throws, and a null stream fails the
            // same way as a write error.
            resolver.openOutputStream(item)?.use(writer) ?: throw IllegalStateException("Unable to open export stream")
            resolver.update(item, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
            item
        } catch (throwable: Throwable) {
            runCatching { resolver.delete(item, null, null) }
            throw throwable
        }
    }

    /**
     * A blocking download of a plain audio URL, so it must run off the main thread; output is not
     * closed here and stays with the caller.
     */
    internal fun downloadPlainHomeAudio(context: Context, url: String, output: OutputStream) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            OssRequestHeaders.forUrl(context, url, "home_audio_export").forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // Any status outside 200..299 fails before the body is read, with the code in the
            // message, for example "HTTP 403".
            if (connection.responseCode !in 200..299) throw IllegalStateException("HTTP ${connection.responseCode}")
            connection.inputStream.use { it.copyTo(output) }
        } finally {
            // disconnect runs on both success and failure.
            connection.disconnect()
        }
    }

    // ---- cards ----

    private fun cardView(content: HomePageContent, payload: HomeCardPayload): View = when (payload) {
        is HomeCardPayload.Hero -> heroCard(payload.hero)
        is HomeCardPayload.Assistant -> textCard(R.id.home_assistant_card, payload.assistant.title, payload.assistant.description, getString(R.string.home_switch_assistant)) {
            // Assistant cards forward their server action on tap. Industry cards below join the
            // description and tags and drop blanks: description "Retail" with tags A and B gives
            // "Retail\nA · B", and a missing industry action falls back to SWITCH_INDUSTRY.
            handleAction(payload.assistant.action)
        }.apply { background = gradient(payload.assistant.gradientColors, payload.assistant.gradientAngle) }
        is HomeCardPayload.IndustryCard -> textCard(
            R.id.home_industry_card,
            payload.industry.title,
            listOf(payload.industry.description, payload.industry.tags.joinToString(" · ")).filter { it.isNotBlank() }.joinToString("\n"),
            getString(R.string.home_switch_industry),
        ) { handleAction(payload.industry.action ?: "SWITCH_INDUSTRY") }
            .apply { background = gradient(payload.industry.gradientColors, payload.industry.gradientAngle) }
        is HomeCardPayload.ReportGuide -> textCard(
            R.id.home_report_guide_card,
            payload.guide.title ?: getString(R.string.home_report_guide_default_title),
            (payload.guide.metrics.map { "${it.label} ${it.value}" } + payload.guide.items.map { it.title }).joinToString("\n"),
            null,
        ) { handleAction(payload.guide.action) }
        is HomeCardPayload.StableOverview -> stableOverviewCard(payload.overview)
        is HomeCardPayload.StableInsightNote -> textCard(R.id.home_stable_insight_note, payload.note.text, null, null, null)
        is HomeCardPayload.ShareSummary -> textCard(
            R.id.home_share_summary_card,
            payload.summary.title,
            payload.summary.metrics.joinToString("\n") { "${it.title} ${it.value}" },
            payload.summary.recordActionTitle,
        ) { handleAction(payload.summary.recordAction) }
        is HomeCardPayload.ImageCard -> imageCard(payload.imageCard)
        is HomeCardPayload.GenerationRecommendation -> textCard(
            R.id.home_generation_recommendation_card,
            payload.recommendation.title,
            getString(R.string.home_generation_recommendation_source, payload.recommendation.sourceTitle),
            payload.recommendation.buttonTitle.ifBlank { getString(R.string.home_quick_generate) },
        ) { openGenerationRecommendation(payload.recommendation) }
        is HomeCardPayload.FirstRecordingPromo -> textCard(
            R.id.home_first_recording_promo_card,
            payload.promo.title,
            listOf(payload.promo.badgeText, payload.promo.description).filter { it.isNotBlank() }.joinToString("\n"),
            payload.promo.buttonTitle,
        ) { handleAction(payload.promo.action) }
        is HomeCardPayload.RecommendedRecordingScenes -> scenesCard(payload.scenes)
        is HomeCardPayload.RecentConversations -> conversationsCard(content, payload.section)
        is HomeCardPayload.RecentDeliverables -> deliverablesCard(payload.section)
    }

    /**
     * Builds the hero banner as a looping ViewPager2 inside an aspect-ratio frame, with the bell
     * and unread dot at the top end. It stores the pager, adapter and interval in fields so
     * auto-advance and position resets can find them.
     */
    private fun heroCard(hero: HomeHero): View {
        val context = requireContext()
        // An empty server list is replaced by the HomeHero.fallback items.
        val items = hero.items.ifEmpty { HomeHero.fallback().items }
        val card = AspectRatioFrameLayout(context).apply {
            id = R.id.card
            fallbackHeightPx = resources.getDimensionPixelSize(R.dimen.home_banner_height)
        }
        val adapter = HomeHeroPagerAdapter(items)
        val pager = ViewPager2(context).apply {
            id = R.id.banner_pager
            this.adapter = adapter
            // Starts in the middle block at the remembered index, clamped to the item count, so
            // the user can swipe either way.
            setCurrentItem(adapter.startPosition(currentHeroIndex.coerceIn(0, items.size - 1)), false)
            registerOnPageChangeCallback(HeroPageChangeCallback(adapter, this@HomeListFragment, card))
        }
        card.addView(pager, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val bell = FrameLayout(context).apply {
            id = R.id.home_notification_button
            setBackgroundResource(R.drawable.bg_home_notification_button)
            contentDescription = getString(R.string.home_notification_center)
            addView(ImageView(context).apply { setImageResource(R.drawable.ic_home_bell) }, FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER))
        }
        val dot = View(context).apply {
            id = R.id.home_notification_dot
            setBackgroundResource(R.drawable.bg_home_notification_dot)
            // The dot shows only for a positive unread count.
            isVisible = hero.unreadNotificationCount > 0
        }
        bell.addView(dot, FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP or Gravity.END))
        val button = HomeNotificationButton(bell, dot)
        button.root.setOnClickListener {
            // Marks the notification center as viewed before opening it.
            viewModel.markNotificationCenterViewed()
            startActivity(Intent(context, NotificationCenterActivity::class.java))
        }
        card.addView(bell, FrameLayout.LayoutParams(dp(40), dp(40), Gravity.TOP or Gravity.END).apply { setMargins(0, dp(12), dp(12), 0) })
        heroPager = pager
        heroAdapter = adapter
        // Seconds to ms: 5 gives 5000.
        heroIntervalMs = hero.intervalSeconds * 1000L
        // The frame takes its ratio from the page shown at start.
        adapter.itemAt(pager.currentItem)?.let { applyHeroFrame(card, it) }
        // Schedules the first auto-advance.
        syncHeroPagerStableIds()
        return card
    }

    /**
     * Serves the hero items repeated HERO_LOOP_BLOCKS times so the pager seems endless; modulo
     * maps every position back to an item.
     */
    internal inner class HomeHeroPagerAdapter(private val items: List<HomeHeroItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val blockSize: Int get() = items.size

        /**
         * With 3 items the pager has 3000 pages; a single item, or none, is not repeated.
         */
        override fun getItemCount(): Int = if (items.size > 1) items.size * HERO_LOOP_BLOCKS else items.size

        /**
         * Position 1501 with 3 items maps to item 1.
         */
        fun heroIndexAt(position: Int): Int = if (items.isEmpty()) 0 else position % items.size

        fun itemAt(position: Int): HomeHeroItem? = items.getOrNull(heroIndexAt(position))

        /**
         * The middle block for 3 items is 3 × 500 + heroIndex, so index 0 starts at 1500.
         */
        fun startPosition(heroIndex: Int): Int = if (items.size > 1) items.size * (HERO_LOOP_BLOCKS / 2) + heroIndex else heroIndex

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val page = FrameLayout(parent.context).apply { layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT) }
            // The image must stay child 0, because onBindViewHolder finds it by position.
            page.addView(ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            val texts = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(20), dp(56), dp(20), dp(20))
                addView(TextView(parent.context).apply { id = R.id.home_hero_title; textSize = 24f; setTypeface(typeface, Typeface.BOLD) })
                addView(TextView(parent.context).apply { id = R.id.home_hero_subtitle; textSize = 13f; setTextColor(requireContext().getColor(R.color.home_text_secondary)) })
            }
            page.addView(texts, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            return object : RecyclerView.ViewHolder(page) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = itemAt(position) ?: return
            val page = holder.itemView as FrameLayout
            val image = page.getChildAt(0) as ImageView
            when {
                // Local drawables win over remote images. With neither, the image is cleared so a
                // recycled page does not show the previous picture.
                item.localImageResId != null -> image.setImageResource(item.localImageResId)
                item.image?.isRenderable == true -> image.load(item.image.url)
                else -> image.setImageDrawable(null)
            }
            page.findViewById<TextView>(R.id.home_hero_title)?.text = item.title
            page.findViewById<TextView>(R.id.home_hero_subtitle)?.text = item.subtitle
            page.contentDescription = item.accessibilityTitle ?: item.title
            page.setOnClickListener {
                // Only local banners open a detail screen. Known banner drawables map to their
                // detail image, and other local ids show the banner itself; items without a local
                // image do nothing when tapped.
                item.localImageResId?.let { banner ->
                    val detail = mapOf(
                        R.drawable.home_banner_1 to R.drawable.home_detail_image_1,
                        R.drawable.home_banner_2 to R.drawable.home_detail_image_2,
                        R.drawable.home_banner_3 to R.drawable.home_detail_image_3,
                    )[banner] ?: banner
                    startActivity(BannerDetailActivity.intent(page.context, detail))
                }
            }
        }
    }

    /**
     * A text card of metric and summary lines, each "title value" plus the unit when present, with
     * an optional distribution view added.
     */
    private fun stableOverviewCard(overview: HomeStableOverview): View {
        val card = textCard(
            R.id.home_stable_overview_card,
            overview.title,
            (overview.metrics.map { "${it.title} ${it.value}${it.unit.orEmpty()}" } + overview.summaryStats.map { "${it.title} ${it.value}${it.unit.orEmpty()}" }).joinToString("\n"),
            overview.switchAction?.let { getString(R.string.home_stable_overview_switch) },
        ) { handleAction(overview.switchAction) }
        // The distribution goes in at index 2, after the header and body. The index is capped at
        // childCount, so a card with fewer children gets it appended; distributions that are not
        // renderable are left out.
        overview.distribution?.takeIf { it.isRenderable }?.let { distribution ->
            card.addView(
                HomeStableDistributionView(requireContext()).apply {
                    id = R.id.home_stable_overview_distribution
                    configure(distribution)
                },
                minOf(2, card.childCount),
                LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT),
            )
        }
        return card
    }

    /**
     * Sized by the image's aspect ratio and forwards its action on tap; the accessibility label
     * falls back to a generic string.
     */
    private fun imageCard(imageCard: HomeImageCard): View {
        val frame = AspectRatioFrameLayout(requireContext()).apply {
            id = R.id.home_image_card
            aspectRatio = imageCard.image?.aspectRatio
            contentDescription = imageCard.accessibilityLabel ?: getString(R.string.home_image_card)
            setOnClickListener { handleAction(imageCard.action) }
        }
        frame.addView(ImageView(requireContext()).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            load(imageCard.image?.url)
        }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        frame.layoutParams = cardParams()
        return frame
    }

    /**
     * Lists each renderable scene title as a tappable line, with its description below.
     */
    private fun scenesCard(scenes: HomeRecommendedRecordingScenes): View {
        val items = HomeRecordingTemplateSelectionPolicy.renderableItems(scenes.items)
        val card = section(View.NO_ID, scenes.title.ifBlank { getString(R.string.home_recommended_recording_scenes) }, null, View.NO_ID, null)
            .apply { id = R.id.home_recommended_recording_scenes_card }
        items.forEach { item ->
            card.addView(line(item.title, 15f, true).apply {
                id = R.id.home_recommended_recording_scene_item
                setPadding(0, dp(8), 0, dp(8))
                // Opens the template dialog over the whole renderable list, starting at the tapped
                // item. A chosen template goes to the parent fragment or activity that implements
                // HomeRecordingTemplateHost; if neither does, nothing happens.
                setOnClickListener {
                    HomeRecordingTemplateDetailDialog(
                        context = requireContext(),
                        items = items,
                        initialIndex = HomeRecordingTemplateSelectionPolicy.initialIndex(items, item),
                        onUseTemplate = { chosen -> host<HomeRecordingTemplateHost>()?.openRecordingTemplate(chosen) },
                    ).show()
                }
            })
            // Descriptions are plain lines and cannot be tapped.
            item.description?.let { card.addView(line(it, 12f, false)) }
        }
        return card
    }

    private fun conversationsCard(content: HomePageContent, section: HomeRecentConversations): View {
        val card = section(R.id.home_conversations_section_title, section.title, getString(R.string.home_more), R.id.home_conversations_more) {
            handleAction(section.moreAction)
        }
        // An empty list shows a placeholder line instead of rows.
        if (section.items.isEmpty()) card.addView(line(getString(R.string.home_empty_recent_conversations), 13f, false))
        section.items.forEach { conversation -> card.addView(conversationRow(content, conversation)) }
        return card
    }

    /**
     * Builds one row: the title, the date and attendees, tag badges, then a bar with the playback
     * chip, duration and a more button. It registers its playback widgets by recordId so
     * tickHomeConversationPlaybackUi can update them.
     */
    private fun conversationRow(content: HomePageContent, conversation: HomeConversation): View {
        val context = requireContext()
        val row = LinearLayout(context).apply {
            id = R.id.home_conversation_card
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(10), 0, dp(10))
            setOnClickListener { openConversation(content, conversation) }
        }
        row.addView(line(conversation.title, 15f, true))
        // Blank parts are dropped, so a row with only a date shows just the date, with no
        // separator.
        row.addView(line(listOf(conversation.createdAtText, conversation.attendeeText).filter { it.isNotBlank() }.joinToString(" · "), 12f, false))
        // The status appears as the last badge, after the tags.
        val tags = (conversation.tagTexts + conversation.statusText).filter { it.isNotBlank() }.map { tag ->
            TextView(context).apply { text = tag; textSize = 11f; setBackgroundResource(R.drawable.bg_home_tag); setPadding(dp(6), dp(2), dp(6), dp(2)) }
        }
        val badges = HorizontalScrollView(context).apply {
            addView(LinearLayout(context).apply { tags.forEach { addView(it, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginEnd = dp(6) }) } })
        }
        row.addView(badges)
        val toggle = ImageView(context).apply {
            id = R.id.home_conversation_playback_toggle
            setImageResource(R.drawable.ic_home_play_white)
            setBackgroundResource(R.drawable.bg_home_action_circle)
            contentDescription = getString(R.string.home_conversation_playback_toggle)
        }
        val time = line("", 11f, false)
        val waveform = HomePlaybackWaveformView(context).apply {
            id = R.id.home_conversation_playback_waveform
            contentDescription = getString(R.string.home_conversation_playback_waveform)
            // Seeks only when the scrub ends, not on every move.
            setOnScrubListener { fraction, finished -> if (finished) seekConversationPlayback(fraction) }
        }
        val slot = FrameLayout(context).apply { addView(waveform, FrameLayout.LayoutParams(MATCH_PARENT, dp(28))) }
        // The chip is the area collapseHomeConversationPlaybackFromGlobalTouch treats as inside.
        val chip = LinearLayout(context).apply {
            id = R.id.home_conversation_action
            gravity = Gravity.CENTER_VERTICAL
            addView(toggle, LinearLayout.LayoutParams(dp(32), dp(32)))
            addView(slot, LinearLayout.LayoutParams(0, dp(28), 1f).apply { marginStart = dp(8) })
            addView(time)
        }
        val duration = line(conversation.durationText, 12f, false).apply { id = R.id.home_conversation_duration }
        val more = ImageView(context).apply {
            id = R.id.home_conversation_more
            setImageResource(R.drawable.ic_home_more_black)
            contentDescription = getString(R.string.home_more)
            setOnClickListener { showConversationMenu(it, content, conversation) }
        }
        row.addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(chip, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(duration)
            addView(more, LinearLayout.LayoutParams(dp(32), dp(32)))
        })
        toggle.setOnClickListener { toggleConversationPlayback(conversation) }
        // A row without a recordId gets no map entry, so its playback UI is never updated.
        if (conversation.recordId.isNotBlank()) {
            conversationViews[conversation.recordId] = HomeConversationViews(duration, chip, toggle, time, waveform, tags, slot, badges)
        }
        // Applies the current playback state to the new row at once instead of waiting for the
        // next 250 ms tick.
        tickHomeConversationPlaybackUi()
        return row
    }

    private fun deliverablesCard(section: HomeRecentDeliverables): View {
        val card = section(R.id.home_deliverables_section_title, section.title, getString(R.string.home_more), R.id.home_deliverables_more) {
            handleAction(section.moreAction)
        }
        // Same empty placeholder as the conversations card.
        if (section.items.isEmpty()) card.addView(line(getString(R.string.home_empty_recent_deliverables), 13f, false))
        section.items.forEach { item ->
            val row = LinearLayout(requireContext()).apply {
                id = R.id.home_deliverable_card
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dp(10), 0, dp(10))
                setOnClickListener { openDeliverable(item) }
            }
            val texts = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                addView(line(item.title, 15f, true))
                addView(line(listOf(item.createdAtText, item.sourceText, item.fileSizeText).filter { it.isNotBlank() }.joinToString(" · "), 12f, false))
            }
            row.addView(texts, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            row.addView(ImageView(requireContext()).apply {
                id = R.id.home_deliverable_more
                setImageResource(R.drawable.ic_home_more_black)
                contentDescription = getString(R.string.home_deliverable_more_actions)
                setOnClickListener { showDeliverableMenu(it, item) }
            }, LinearLayout.LayoutParams(dp(32), dp(32)))
            card.addView(row)
        }
        return card
    }

    // ---- actions ----

    private fun handleAction(action: String?) {
        // Actions are normalized by the policy first. START_RECORDING and the other recording
        // actions work only under a MainShellFragment parent, and history needs a HomeTabHost
        // parent or activity; any other value does nothing.
        when (HomeGenerationRecommendationRoutePolicy.normalizeAction(action)) {
            "OPEN_EXPLORE", "OPEN_DELIVERABLES" -> deliverablesListLauncher.openDeliverablesList(requireContext())
            "OPEN_CONVERSATIONS", "OPEN_HISTORY" -> host<HomeTabHost>()?.openHistoryTab()
            "START_RECORDING", "OPEN_VOICE", "RECORD" -> (parentFragment as? MainShellFragment)?.openVoiceTab()
            "SWITCH_ASSISTANT", "SWITCH_INDUSTRY" -> toast(getString(R.string.home_assistant_switch_pending))
        }
    }

    private fun openConversation(content: HomePageContent, conversation: HomeConversation) {
        if (conversation.recordId.isBlank()) {
            toast(getString(R.string.home_open_target_missing))
            return
        }
        // The login prompt shows if the conversation asks for it or the route policy requires it
        // for this lifecycle state and session; a blank defaultTab becomes null.
        recordingDetailLauncher.openRecordingDetail(
            requireContext(),
            RecordingDetailRouteArgs(
                recordId = conversation.recordId,
                loadingVisible = conversation.loadingVisible,
                loginPromptVisible = conversation.loginPromptVisible ||
                    HomeRecordingDetailRoutePolicy.loginPromptVisible(content.lifecycleState, viewModel.state.value.hasLoginSession),
                defaultTab = conversation.defaultTab.ifBlank { null },
            ),
        )
    }

    /**
     * A blank deliverableId shows a toast instead; a null cardType or status is passed as an empty
     * string.
     */
    private fun openDeliverable(item: HomeDeliverable) {
        if (item.deliverableId.isBlank()) {
            toast(getString(R.string.home_open_target_missing))
            return
        }
        deliverableDetailLauncher.openDeliverableDetail(
            requireContext(),
            DeliverableDetailRouteArgs(
                deliverableId = item.deliverableId,
                recordId = item.recordId,
                cardType = item.cardType.orEmpty(),
                title = item.title,
                status = item.status.orEmpty(),
                dateTime = item.createdAtText,
                size = item.fileSizeText,
            ),
        )
    }

    /**
     * Routing order: a missing recordId shows a toast, an unsupported action is ignored silently,
     * then the policy picks either the recording detail on its generate tab or the generate-tool
     * picker, given the card type or null.
     */
    private fun openGenerationRecommendation(recommendation: HomeGenerationRecommendation) {
        val context = requireContext()
        if (recommendation.recordId.isBlank()) {
            toast(getString(R.string.home_open_generation_missing_record))
            return
        }
        if (!HomeGenerationRecommendationRoutePolicy.isSupportedAction(recommendation.action)) return
        if (HomeGenerationRecommendationRoutePolicy.shouldOpenDetail(recommendation.action, recommendation.status)) {
            recordingDetailLauncher.openRecordingDetail(context, RecordingDetailRouteArgs(recordId = recommendation.recordId, openGenerateTab = true))
        } else {
            startActivity(selectGenerateToolNavigator.createIntent(context, recommendation.recordId, recommendation.cardType.ifBlank { null }))
        }
    }

    /**
     * Menu item ids equal label positions: 0 exports audio, 1 exports the transcript, 2 renames
     * and 3 shares with the AnalysisSummary source and no deliverable id.
     */
    private fun showConversationMenu(anchor: View, content: HomePageContent, conversation: HomeConversation) {
        val labels = listOf("导出音频", "导出文字稿", getString(R.string.home_deliverable_rename), getString(R.string.home_share_conversation))
        PopupMenu(requireContext(), anchor).apply {
            labels.forEachIndexed { index, label -> menu.add(0, index, index, label) }
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    0 -> exportConversationAudio(conversation)
                    1 -> exportConversationTranscript(conversation)
                    // Renames through the recording repository by recordId; it counts as done when
                    // isOk.
                    2 -> promptRename(conversation.title) { title -> UpdateHomeTitleCall(this@HomeListFragment, conversation.recordId, title)().isOk() }
                    else -> share(conversation.recordId, null, conversation.title, RecordingShareSourceType.AnalysisSummary, ShareConversationAction(this@HomeListFragment))
                }
                true
            }
        }.show()
    }

    /**
     * Policy actions take ids 0 to n-1 and share is added with id n, so three actions give share
     * id 3; disabled actions stay listed but cannot be picked.
     */
    private fun showDeliverableMenu(anchor: View, item: HomeDeliverable) {
        val actions = HomeDeliverableMenuPolicy.actions(item)
        PopupMenu(requireContext(), anchor).apply {
            actions.forEachIndexed { index, action ->
                menu.add(0, index, index, getString(menuLabel(action.type, item))).isEnabled = action.enabled
            }
            menu.add(0, actions.size, actions.size, getString(R.string.home_share))
            setOnMenuItemClickListener { menuItem ->
                val type = actions.getOrNull(menuItem.itemId)?.type
                // A null type shares, Rename and ViewOriginalRecording are handled inline, and
                // every other type is an export whose format comes from the policy; a null format
                // does nothing.
                when {
                    type == null -> share(
                        item.recordId,
                        item.deliverableId,
                        item.title,
                        RecordingShareCreator.sourceTypeForDeliverable(item.cardType, item.mimeType, item.fileName),
                        ShareDeliverableAction(this@HomeListFragment),
                    )
                    type == HomeDeliverableMenuActionType.Rename -> promptRename(item.title) { title -> renameDeliverable(item, title) }
                    // Opening the original recording needs a recordId; without one, a toast says
                    // so.
                    type == HomeDeliverableMenuActionType.ViewOriginalRecording ->
                        if (item.recordId.isBlank()) {
                            toast(getString(R.string.home_deliverable_no_recording))
                        } else {
                            recordingDetailLauncher.openRecordingDetail(requireContext(), RecordingDetailRouteArgs(recordId = item.recordId))
                        }
                    else -> HomeDeliverableMenuPolicy.exportFormat(type)?.let { exportDeliverable(item, it) }
                }
                true
            }
        }.show()
    }

    /**
     * ExportPrimary names the deliverable's file type, for example the PPT label for a Ppt
     * deliverable, and uses a generic export label for Unknown.
     */
    private fun menuLabel(type: HomeDeliverableMenuActionType, item: HomeDeliverable): Int = when (type) {
        HomeDeliverableMenuActionType.ExportHtml -> R.string.home_deliverable_export_html
        HomeDeliverableMenuActionType.ExportPdf -> R.string.home_deliverable_export_pdf
        HomeDeliverableMenuActionType.ExportPrimary -> when (item.toDeliverableItem().deliverableType()) {
            DeliverableType.Ppt -> R.string.home_deliverable_export_ppt
            DeliverableType.Pdf -> R.string.home_deliverable_export_pdf
            DeliverableType.Infographic -> R.string.home_deliverable_export_png
            DeliverableType.Unknown -> R.string.home_deliverable_export
        }
        HomeDeliverableMenuActionType.Rename -> R.string.home_deliverable_rename
        HomeDeliverableMenuActionType.ViewOriginalRecording -> R.string.home_deliverable_view_original_recording
    }

    /**
     * Downloads a deliverable export and reports by toast. The artifact detail is optional: if
     * that call fails, the item's own fields build the deliverable. A blank export URL fails, and
     * any failure in the chain shows the failed toast.
     */
    private fun exportDeliverable(item: HomeDeliverable, format: DeliverableExportFormat) {
        // The application context, not the activity, goes to the download call.
        val context = requireContext().applicationContext
        toast(getString(R.string.home_deliverable_export_preparing))
        // Runs in the view lifecycle scope, so leaving the view cancels it.
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                val detail = runCatching { deliverablesApi.artifactDetail(item.deliverableId).entity }.getOrNull()
                val deliverable = item.toDeliverableItem(detail)
                val url = deliverable.exportUrl(format).ifBlank { error("no export url") }
                val fileName = HomeDeliverableMenuPolicy.downloadFileName(deliverable, format, url)
                downloadRecordingDeliverableExport(context, url, fileName, recordingDeliverableExportMimeType(deliverable, format, fileName), "home_deliverable_export")
            }.onSuccess { toast(getString(R.string.home_deliverable_export_started)) }
                .onFailure { toast(getString(R.string.home_deliverable_export_failed)) }
        }
    }

    /**
     * Counts as saved when success is true or code is "10000", the same test as isOk.
     */
    private suspend fun renameDeliverable(item: HomeDeliverable, title: String): Boolean {
        val response = deliverablesApi.updateDeliverableTitle(DeliverableTitleUpdateRequestDto(item.deliverableId, title))
        return response.success == true || response.code == "10000"
    }

    /**
     * The save call runs in the view scope; save returning false and save throwing both show the
     * failed toast.
     */
    private fun promptRename(current: String, save: suspend (String) -> Boolean) {
        val input = EditText(requireContext()).apply {
            setText(current)
            hint = getString(R.string.home_deliverable_rename_hint)
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.home_deliverable_rename)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.home_deliverable_rename_save) { _, _ ->
                val title = input.text?.toString()?.trim().orEmpty()
                // Whitespace-only input trims to empty and is rejected with a toast, yet the
                // dialog still closes because the positive button dismisses it.
                if (title.isEmpty()) {
                    toast(getString(R.string.home_deliverable_rename_empty))
                    return@setPositiveButton
                }
                viewLifecycleOwner.lifecycleScope.launch {
                    if (runCatching { save(title) }.getOrDefault(false)) {
                        toast(getString(R.string.home_deliverable_rename_success))
                        // After a successful rename the view model is asked for a refresh.
                        viewModel.refreshAfterExternalNavigation()
                    } else {
                        toast(getString(R.string.home_deliverable_rename_failed))
                    }
                }
            }
            .show()
    }

    /**
     * Creates a copy-link share and opens the system chooser. The title fills both title
     * arguments, and the outer text is sent, or the share URL when that text is blank.
     * RecordingShareHomepageRequiredException runs onHomepageRequired; other failures toast their
     * message or a default.
     */
    private fun share(recordId: String, deliverableId: String?, title: String, sourceType: RecordingShareSourceType, onHomepageRequired: () -> Unit) {
        toast(getString(R.string.home_share_loading))
        viewLifecycleOwner.lifecycleScope.launch {
            RecordingShareCreator.create(recordingShareRepository, sourceType, recordId, RecordingShareTarget.CopyLink, deliverableId, title, title)
                .onSuccess { prepared ->
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, prepared.outerText.ifBlank { prepared.shareUrl })
                    startActivity(Intent.createChooser(send, title))
                }
                .onFailure { throwable ->
                    if (throwable is RecordingShareHomepageRequiredException) onHomepageRequired()
                    else toast(throwable.message ?: getString(R.string.home_share_unavailable))
                }
        }
    }

    // ---- conversation audio ----

    private suspend fun resolveAudioSource(conversation: HomeConversation): HomeAudioSource? {
        // Failures loading the detail are ignored, leaving only the conversation's own audioUrl.
        val finalAudio = runCatching { recordingDetailRepository.recordsDetail(conversation.recordId).entity?.finalAudio }.getOrNull()
        val objectUrl = finalAudio?.objectUrl?.takeIf { it.isNotBlank() }
        // Encrypted audio needs both the encrypted flag and a non-blank object URL.
        if (finalAudio != null && finalAudio.encrypted && objectUrl != null) return HomeAudioSource.Encrypted(objectUrl, finalAudio)
        // Otherwise the conversation's audioUrl wins over the object URL. A non-null but blank
        // audioUrl is not replaced and yields null, as does having neither URL.
        return (conversation.audioUrl ?: objectUrl)?.takeIf { it.isNotBlank() }?.let { HomeAudioSource.Plain(it) }
    }

    /**
     * A playing record pauses but stays expanded. An expanded, paused record with a player
     * resumes. Any other record, unless it is still preparing, stops current playback and starts
     * preparing, while taps during preparation only refresh the UI.
     */
    private fun toggleConversationPlayback(conversation: HomeConversation) {
        val recordId = conversation.recordId
        val current = player
        if (playback.isPlaying(recordId)) {
            current?.pause()
            playback = playback.copy(playingRecordId = null)
        } else if (playback.isExpanded(recordId) && current != null && !playback.isPreparing(recordId)) {
            current.start()
            playback = playback.copy(playingRecordId = recordId)
        } else if (!playback.isPreparing(recordId)) {
            stopConversationPlayback()
            scrollSinceExpandPx = 0
            // Marks the record both expanded and preparing; startConversationPlayback checks this
            // after it resumes.
            playback = HomeConversationPlaybackState(expandedRecordId = recordId, preparingRecordId = recordId)
            viewLifecycleOwner.lifecycleScope.launch { startConversationPlayback(conversation) }
        }
        tickHomeConversationPlaybackUi()
    }

    /**
     * Resolves the source and decrypts encrypted audio, then creates a MediaPlayer that starts
     * once prepared; its listeners update position, duration and the playing state.
     */
    private suspend fun startConversationPlayback(conversation: HomeConversation) {
        val recordId = conversation.recordId
        var prepared: File? = null
        val dataSource = runCatching {
            when (val source = resolveAudioSource(conversation)) {
                is HomeAudioSource.Plain -> source.url
                is HomeAudioSource.Encrypted ->
                    encryptedAudioPlaybackPreparer.prepare(recordId, source.finalAudio, source.url).also { prepared = it }.absolutePath
                null -> null
            }
        }.getOrNull()
        // The user may have stopped or switched records while this coroutine was suspended. In
        // that case the decrypted file is deleted and nothing else changes.
        if (!playback.isPreparing(recordId)) {
            encryptedAudioPlaybackPreparer.deletePreparedFile(prepared)
            return
        }
        // Stored before the null check so that stopConversationPlayback can delete it later.
        preparedAudioFile = prepared
        // With no usable source the state resets and a toast is shown.
        if (dataSource == null) {
            playback = HomeConversationPlaybackState()
            toast(getString(R.string.home_open_target_missing))
            tickHomeConversationPlaybackUi()
            return
        }
        player = MediaPlayer().apply {
            setOnPreparedListener { prepared ->
                prepared.start()
                // Duration is known only after prepare, so seeking and progress start working from
                // here.
                playback = playback.copy(preparingRecordId = null, playingRecordId = recordId, durationMs = prepared.duration.toLong())
                tickHomeConversationPlaybackUi()
            }
            setOnCompletionListener {
                // On completion the row stays expanded at position 0, so the next tap takes the
                // resume path through start and replays.
                playback = playback.copy(playingRecordId = null, positionMs = 0L)
                tickHomeConversationPlaybackUi()
            }
            setOnErrorListener { _, _, _ ->
                stopConversationPlayback()
                true
            }
            setDataSource(dataSource)
            prepareAsync()
        }
    }

    /**
     * Seeks to that fraction of the known duration: 0.25 of 200_000 ms is 50_000 ms. Before
     * prepare the duration is 0 and nothing happens.
     */
    private fun seekConversationPlayback(fraction: Float) {
        val current = player ?: return
        if (playback.durationMs > 0) current.seekTo((fraction * playback.durationMs).toInt())
    }

    /**
     * Releases the player, deletes any decrypted file and resets the state; the UI tick is skipped
     * once the view is destroyed.
     */
    private fun stopConversationPlayback() {
        player?.release()
        player = null
        encryptedAudioPlaybackPreparer.deletePreparedFile(preparedAudioFile)
        preparedAudioFile = null
        playback = HomeConversationPlaybackState()
        if (_binding != null) tickHomeConversationPlaybackUi()
    }

    /**
     * Exports the conversation audio and reports by toast. The extension comes from the URL,
     * defaulting to m4a, and the MIME type from that extension, defaulting to audio/mp4; a URL
     * path ending in .mp3 gives mp3 and audio/mpeg.
     */
    private fun exportConversationAudio(conversation: HomeConversation) {
        val context = requireContext().applicationContext
        toast(getString(R.string.home_deliverable_export_preparing))
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                val source = resolveAudioSource(conversation) ?: error("no audio")
                val extension = MimeTypeMap.getFileExtensionFromUrl(source.url).ifBlank { "m4a" }
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "audio/mp4"
                // The file name is the title plus that extension, for example "Standup.mp3".
                val fileName = "${conversation.title}.$extension"
                when (source) {
                    is HomeAudioSource.Plain -> exportHomeConversationAudioUri(context, fileName, mimeType, source)
                    is HomeAudioSource.Encrypted -> {
                        // Encrypted audio is decrypted into a temp file first, and the finally
                        // block deletes it even when the export fails.
                        val prepared = encryptedAudioPlaybackPreparer.prepare(conversation.recordId, source.finalAudio, source.url)
                        try {
                            // The server file name and MIME type win. Otherwise the title plus the
                            // temp file's extension is used, with no dot when the extension is
                            // empty.
                            exportHomeConversationAudioFile(
                                context,
                                source.finalAudio.fileName ?: "${conversation.title}${prepared.extension.let { if (it.isBlank()) "" else ".$it" }}",
                                source.finalAudio.mimeType ?: mimeType,
                                prepared,
                            )
                        } finally {
                            encryptedAudioPlaybackPreparer.deletePreparedFile(prepared)
                        }
                    }
                }
            }.onSuccess { toast(getString(R.string.home_deliverable_export_started)) }
                .onFailure { toast(getString(R.string.home_deliverable_export_failed)) }
        }
    }

    /**
     * Asks the server for a transcript export and saves the returned file. A result that is not
     * ok, or has no entity, fails with message, then msg, then a fixed text; a missing name or
     * MIME type defaults to title.docx and application/octet-stream.
     */
    private fun exportConversationTranscript(conversation: HomeConversation) {
        val context = requireContext().applicationContext
        toast(getString(R.string.home_deliverable_export_preparing))
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                val result = exportHomeConversationTranscriptResult(conversation.recordId)
                val file = result.entity?.takeIf { result.isOk() } ?: error(result.message ?: result.msg ?: "export failed")
                exportHomeConversationTranscriptUri(
                    context,
                    file.fileName ?: "${conversation.title}.docx",
                    file.mimeType ?: "application/octet-stream",
                    file,
                )
            }.onSuccess { toast(getString(R.string.home_deliverable_export_started)) }
                .onFailure { toast(getString(R.string.home_deliverable_export_failed)) }
        }
    }

    // ---- view helpers ----

    private fun RecordingApiResult<*>.isOk(): Boolean = success == true || code == "10000"

    /**
     * Checks the parent fragment first, then the activity; reified lets the as? cast test the real
     * type.
     */
    private inline fun <reified T> host(): T? = (parentFragment as? T) ?: (activity as? T)

    /**
     * Does nothing once the fragment is detached and has no context.
     */
    private fun toast(message: String) {
        val context = context ?: return
        BeanToast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Truncates toward zero: 12 dp at density 2.625 is 31.5, which becomes 31 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Minutes and zero-padded seconds, so 125_000 ms gives "2:05"; minutes are not capped at 59.
     */
    private fun formatTime(ms: Long): String = "%d:%02d".format(ms / 60_000, ms / 1000 % 60)

    /**
     * Horizontal margins come from the screen-margin dimension, with 6 dp above and below each
     * card.
     */
    private fun cardParams() = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
        val margin = resources.getDimensionPixelSize(R.dimen.home_screen_margin)
        setMargins(margin, dp(6), margin, dp(6))
    }

    /**
     * Unparseable colors become white, and an empty list becomes plain white.
     */
    private fun gradient(colors: List<String>, angle: Int): GradientDrawable {
        val parsed = colors.map { parseHomeCardColor(it, Color.WHITE) }.ifEmpty { listOf(Color.WHITE) }
        // The angle is normalized to 0..359 and split into 45° sectors: 90 gives LEFT_RIGHT, -90
        // becomes 270 and gives RIGHT_LEFT, and 350 falls to the else branch as BR_TL.
        val orientation = when (((angle % 360) + 360) % 360 / 45) {
            0 -> GradientDrawable.Orientation.BOTTOM_TOP
            1 -> GradientDrawable.Orientation.BL_TR
            2 -> GradientDrawable.Orientation.LEFT_RIGHT
            3 -> GradientDrawable.Orientation.TL_BR
            4 -> GradientDrawable.Orientation.TOP_BOTTOM
            5 -> GradientDrawable.Orientation.TR_BL
            6 -> GradientDrawable.Orientation.RIGHT_LEFT
            else -> GradientDrawable.Orientation.BR_TL
        }
        // A single color is doubled, so the drawable gets two equal stops and renders flat.
        return GradientDrawable(orientation, (if (parsed.size == 1) parsed + parsed else parsed).toIntArray()).apply {
            cornerRadius = resources.getDimension(R.dimen.home_card_radius)
        }
    }

    /**
     * Bold lines are black; other lines use the secondary text color.
     */
    private fun line(value: String, sizeSp: Float, bold: Boolean): TextView = TextView(requireContext()).apply {
        text = value
        textSize = sizeSp
        setTextColor(requireContext().getColor(if (bold) R.color.black else R.color.home_text_secondary))
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }

    /** A white card whose first child is the header row: the title and an optional action. */
    private fun section(titleId: Int, title: String, actionText: String?, actionId: Int, onAction: (() -> Unit)?): LinearLayout {
        val card = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_home_card_white)
            setPadding(dp(16), dp(14), dp(16), dp(14))
            layoutParams = cardParams()
        }
        val header = LinearLayout(requireContext()).apply { gravity = Gravity.CENTER_VERTICAL }
        // The title takes all spare width, so the action sits at the end.
        header.addView(line(title, 17f, true).apply { id = titleId }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        // The action appears only when both its text and its callback are given.
        if (actionText != null && onAction != null) {
            header.addView(line(actionText, 13f, false).apply {
                id = actionId
                setOnClickListener { onAction() }
            })
        }
        card.addView(header)
        return card
    }

    /** A card of a title, a body and an optional action button. */
    private fun textCard(cardId: Int, title: String, body: String?, actionText: String?, onAction: (() -> Unit)?): LinearLayout {
        val card = section(View.NO_ID, title, null, View.NO_ID, null).apply { id = cardId }
        // Blank bodies are skipped entirely.
        if (!body.isNullOrBlank()) card.addView(line(body, 13f, false))
        // The pill needs both non-blank text and a callback, so a card with text but no action
        // shows no button.
        if (!actionText.isNullOrBlank() && onAction != null) {
            card.addView(line(actionText, 14f, true).apply {
                setBackgroundResource(R.drawable.bg_home_primary_pill)
                setPadding(dp(14), dp(6), dp(14), dp(6))
                setOnClickListener { onAction() }
            }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dp(10) })
        }
        return card
    }

    private companion object {
        /**
         * With n > 1 items the pager holds n × 1000 pages and starts in block 500.
         */
        const val HERO_LOOP_BLOCKS = 1000
    }
}

package com.bean.client.voice.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Size
import com.bean.client.data.remote.ApiConstants
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.data.session.SessionRepository
import com.bean.client.feature.voice.R
import com.bean.client.feature.voice.databinding.ActivitySelectGenerateToolBinding
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.presentAIProcessingAuthorizationIfNeeded
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanSnackbar
import com.bean.client.shell.ui.BeanSystemNavigationInsetsPolicy
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.applyFrostedGlassBottomSheetBackground
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

private const val FORM_CONTROL_BORDER_COLOR = "#EEEEEE"
/**
 * The fallback preview is 286 dp wide by 161 dp high, a ratio of about 1.78, close to 16:9.
 */
private const val PREVIEW_FALLBACK_HEIGHT_DP = 161
private const val PREVIEW_FALLBACK_WIDTH_DP = 286

/*
 * Lets the user pick one or both generation tools ("PPT" and "信息图") for a record, choose a
 * template candidate for each, adjust that tool's prompt and options, and then submit. onCreate
 * checks the record id and wires every listener. It then checks for a stored session token: with
 * one, it collects viewModel.state while STARTED and passes every emission to render, which
 * redraws the cards, template grids, prompt options and submit button; without one, it redirects
 * to login and collects the same way once the screen is started again with a stored token. User
 * actions call viewModel methods, and the changes come back through state.
 * activePromptTool holds which tool's prompt panel is open, and the inset listeners size that
 * panel around the keyboard.
 */









/**
 * Hilt activity. Most of its UI is built in code from ViewModel state, on top of the inflated
 * binding, and every handler assumes onCreate got past the empty record-id check.
 */
@AndroidEntryPoint
class SelectGenerateToolActivity : Hilt_SelectGenerateToolActivity() {

    companion object {
        /**
         * Required intent key; a missing or empty value makes onCreate show a toast and finish.
         */
        const val EXTRA_RECORD_ID = "record_id"
        /**
         * Optional intent key. It is only written when non-blank, and the ViewModel factory trims
         * it again and turns an empty result into null.
         */
        const val EXTRA_PRESELECTED_TOOL = "preselected_tool"

        /**
         * Builds the launch intent. A preselectedTool of null, "" or "  " is left out entirely
         * rather than stored as a blank extra.
         */
        fun createIntent(context: Context, recordId: String, preselectedTool: String?): Intent {
            return Intent(context, SelectGenerateToolActivity::class.java)
                .putExtra(EXTRA_RECORD_ID, recordId)
                .apply {
                    if (!preselectedTool.isNullOrBlank()) {
                        putExtra(EXTRA_PRESELECTED_TOOL, preselectedTool)
                    }
                }
        }
    }

    /**
     * ViewPager2 page holder for the template preview. Its FrameLayout is cleared and refilled on
     * every bind, so it keeps no state of its own.
     */
    internal class TemplatePreviewPageHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)

    private lateinit var binding: ActivitySelectGenerateToolBinding
    /**
     * Lazily read once. It is empty when the extra is absent, which onCreate treats as fatal for
     * the screen.
     */
    private val recordId: String by lazy { intent.getStringExtra(EXTRA_RECORD_ID).orEmpty() }
    /**
     * The factory reads the injected deliverablesApi, so the ViewModel must not be touched before
     * Hilt injection in super.onCreate. It reads the record id from the intent independently of
     * recordId.
     */
    internal val viewModel: SelectGenerateToolViewModel by viewModels {
        SelectGenerateToolViewModel.Factory(
            application = application,
            deliverablesApi = deliverablesApi,
            recordId = intent.getStringExtra(EXTRA_RECORD_ID).orEmpty(),
            preSelectedTool = intent.getStringExtra(EXTRA_PRESELECTED_TOOL)?.trim()?.takeIf { it.isNotEmpty() },
        )
    }

    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var deliverablesApi: DeliverablesApiService

    /**
     * Tool whose prompt panel is open, or null when the panel is hidden. render uses it to refresh
     * the hint and options only while the panel is showing.
     */
    private var activePromptTool: String? = null
    /**
     * Mutated copy of the arrow icon, kept so render can dim it through its alpha without
     * affecting other users of the same resource.
     */
    private var submitArrowDrawable: Drawable? = null
    /**
     * Prevents repeated login redirects. It resets only when launching the login fails.
     */
    private var loginRedirectStarted = false
    /**
     * The authorization dialog currently on screen, used to block a second one while it is
     * showing.
     */
    private var aiProcessingAuthorizationDialog: Dialog? = null
    /**
     * Bottom margin of the bottom bar as laid out in XML, captured once so the inset listener can
     * add the navigation safe area to a fixed base.
     */
    private var bottomBarBaseBottomMargin = 0
    /**
     * Prompt panel height wanted for the current option sections; 0 means the 324dp default is
     * used.
     */
    private var promptPanelDesiredHeightPx = 0
    /**
     * Reused for every getWindowVisibleDisplayFrame call, because that runs on each global layout
     * pass.
     */
    private val visibleWindowFrame = Rect()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge is applied before setContentView, so the inset listeners installed below
        // receive system bar and IME insets.
        BeanEdgeToEdge.apply(window, true, true)
        binding = ActivitySelectGenerateToolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs before the record-id check, so the button text exists even if the screen finishes
        // right away.
        configureSubmitButtonContent()

        // Without a record id nothing can be loaded or submitted, so the screen shows a toast and
        // closes before any listeners or collection start.
        if (recordId.isEmpty()) {
            BeanToast.makeText(
                this,
                R.string.generate_tool_bad_record_id,
                Toast.LENGTH_SHORT,
            ).show()
            finish()
            return
        }

        binding.backButton.setOnClickListener {
            // The back button first closes an open prompt panel and only finishes the screen when
            // no panel is showing, the same rule as the system back callback below.
            if (binding.promptOverlay.isVisible) hidePromptPanel() else finish()
        }
        binding.btnSubmit.setOnClickListener { submitSelectedTool() }
        binding.promptOverlay.setOnClickListener { hidePromptPanel() }
        // The panel swallows its own clicks so they never reach promptOverlay, whose click
        // listener closes the panel.
        binding.promptPanel.setOnClickListener { /* consume */ }
        binding.promptClose.applyBeanAppDialogCloseIconStyle()
        binding.promptClose.setOnClickListener { hidePromptPanel() }
        binding.btnChangePrompt.setOnClickListener {
            // Ignored when no panel is open. Otherwise it asks the ViewModel for the next
            // suggested prompt for that tool.
            val tool = activePromptTool ?: return@setOnClickListener
            val prompt = viewModel.nextPrompt(tool)
            if (prompt.isNotBlank()) {
                binding.promptEditor.setText(prompt)
                // Puts the caret at the end of the replaced text; a null text gives position 0.
                binding.promptEditor.setSelection(binding.promptEditor.text?.length ?: 0)
            }
        }
        binding.btnConfirmPrompt.setOnClickListener { confirmPromptPanel() }
        binding.btnRefreshPpt.setOnClickListener { viewModel.refreshCandidates("PPT") }
        binding.btnRefreshInfographic.setOnClickListener { viewModel.refreshCandidates("信息图") }
        // Installed after the listeners so the bottom bar margin and panel height follow the
        // insets from the first pass.
        installPromptKeyboardInsets()

        binding.backButton.applyFrostedGlassTopIconBackground(dp(20f))
        // Deferred with post so the frosted background is applied on a later main-thread pass
        // rather than during inflation.
        binding.promptPanel.post {
            binding.promptPanel.applyFrostedGlassBottomSheetBackground(
                dp(26f),
            )
        }
        // Back closes an open prompt panel first; otherwise it falls through to the default back
        // behaviour.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.promptOverlay.isVisible) {
                    hidePromptPanel()
                } else {
                    // Disabling this callback before re-dispatching lets the dispatcher skip it
                    // and use the next handler, which finishes the activity. Without this,
                    // onBackPressed would call straight back into this callback.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })

        // Both cards share one binding routine; only the views and the tool key differ.
        bindCard(binding.cardPpt, binding.checkPpt, binding.btnModifyPpt, "PPT")
        bindCard(binding.cardInfographic, binding.checkInfographic, binding.btnModifyInfographic, "信息图")

        // An exception while reading the token counts as "no token", so a broken session leads to
        // login instead of a crash. repeatOnLifecycle starts collecting again on every return to
        // STARTED and stops when the screen is stopped.
        lifecycleScope.launch {
            if (runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)) {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewModel.state.collect { render(it) }
                }
            } else {
                openLogin()
                // Login returns here: collection starts once the screen is STARTED again with the
                // token it stored.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    if (runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)) {
                        viewModel.state.collect { render(it) }
                    }
                }
            }
        }
    }

    /**
     * Sends the user to the app's launcher activity with two boolean extras asking it to open
     * login and to return here when login is closed.
     */
    internal fun openLogin() {
        if (loginRedirectStarted) return
        loginRedirectStarted = true
        runCatching {
            val launcherIntent = packageManager.getLaunchIntentForPackage(packageName)
                ?: error("No launcher activity registered for $packageName")
            launcherIntent.apply {
                // Clears any flags the launch intent carries, so the launcher activity starts as a
                // normal activity on top of this one.
                flags = 0
                putExtra("com.bean.client.EXTRA_OPEN_LOGIN", true)
                putExtra("com.bean.client.EXTRA_RETURN_TO_CALLER_ON_LOGIN_CLOSE", true)
            }
            startActivity(launcherIntent)
        }.getOrElse {
            // Resetting the guard lets a later call try again after a failure, such as a missing
            // launcher activity.
            loginRedirectStarted = false
            BeanToast.makeText(
                this,
                R.string.generate_tool_login_required,
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    /**
     * Redraws the whole screen from one state snapshot. It also consumes one-shot events (errors
     * and success) so they are not acted on again when the next state arrives.
     */
    internal fun render(state: SelectGenerateUiState) {
        // Check icons and modify buttons come first; card colours and subtitles follow, and are
        // skipped for tools missing from state.tools.
        renderToolState(binding.checkPpt, binding.btnModifyPpt, "PPT", state.selectedTools, state.confirmedPromptTools)
        renderToolState(binding.checkInfographic, binding.btnModifyInfographic, "信息图", state.selectedTools, state.confirmedPromptTools)
        renderCard(binding.cardPpt, binding.subtitlePpt, state.tools["PPT"])
        renderCard(binding.cardInfographic, binding.subtitleInfographic, state.tools["信息图"])
        // Each template section uses the same fixed theme colour as its card in themeColorFor.
        val pptTheme = Color.parseColor("#B642D0")
        renderTemplateSection(
            tool = "PPT",
            color = pptTheme,
            section = binding.templateSectionPpt,
            grid = binding.templateGridPpt,
            refreshButton = binding.btnRefreshPpt,
            refreshProgress = binding.progressRefreshPpt,
            loadingProgress = binding.progressTemplatesPpt,
            batch = state.candidateBatches["PPT"],
            selectedRefId = state.selectedCandidateRefIds["PPT"],
            loading = "PPT" in state.loadingCandidates,
            refreshing = "PPT" in state.refreshingCandidates,
        )
        val infographicTheme = Color.parseColor("#0088FF")
        renderTemplateSection(
            tool = "信息图",
            color = infographicTheme,
            section = binding.templateSectionInfographic,
            grid = binding.templateGridInfographic,
            refreshButton = binding.btnRefreshInfographic,
            refreshProgress = binding.progressRefreshInfographic,
            loadingProgress = binding.progressTemplatesInfographic,
            batch = state.candidateBatches["信息图"],
            selectedRefId = state.selectedCandidateRefIds["信息图"],
            loading = "信息图" in state.loadingCandidates,
            refreshing = "信息图" in state.refreshingCandidates,
        )

        // Submitting needs at least one selected tool, no submission in flight and no defaults
        // still loading. For example, selected={PPT} with loadingDefaults=true keeps the button
        // disabled.
        val canSubmit = state.selectedTools.isNotEmpty() && !state.submitting && !state.loadingDefaults
        binding.progressSubmit.isVisible = state.submitting
        binding.btnSubmit.isEnabled = canSubmit
        // Only an in-flight submission dims the button to 60%. Other disabled states keep full
        // opacity and rely on the disabled background.
        binding.btnSubmit.alpha = if (state.submitting) 0.6f else 1f
        binding.btnSubmit.setTextColor(Color.WHITE)
        binding.btnSubmit.setBackgroundResource(
            if (canSubmit) R.drawable.bg_generate_submit_button else R.drawable.bg_generate_submit_disabled,
        )
        // 153 is 60% of 255, so the arrow fades to match the disabled look.
        submitArrowDrawable?.alpha = if (canSubmit) 255 else 153

        // An error is shown once and then cleared, so the next emission of the same state does not
        // show it again.
        state.errorMessage?.let {
            BeanSnackbar.make(binding.root, it, 0).show()
            viewModel.consumeErrorMessage()
        }
        // The success flag is consumed before finish, so a late re-render cannot show the toast
        // twice. The caller receives RESULT_OK.
        if (state.finishedSuccess) {
            BeanToast.makeText(
                this,
                R.string.generate_tool_submitted,
                Toast.LENGTH_SHORT,
            ).show()
            viewModel.consumeFinished()
            setResult(RESULT_OK)
            finish()
        }

        // While the panel is open, its hint and option cards follow the latest state. For example,
        // a changed density selection redraws the cards with the new highlight.
        activePromptTool?.let { tool ->
            binding.promptEditor.hint = viewModel.displayedPrompt(tool)
            renderPromptOptions(tool, state)
        }
    }

    /**
     * Gives the submit button a label followed by an inline arrow. If the drawable cannot be
     * loaded, only the plain label is used.
     */
    private fun configureSubmitButtonContent() {
        submitArrowDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_generate_arrow_right)?.mutate()
        val arrow = submitArrowDrawable
        binding.btnSubmit.text = if (arrow == null) {
            getString(R.string.generate_tool_submit_now)
        } else {
            val iconWidth = dp(12f).roundToInt()
            // The height is kept at 1px or more so the span never gets an empty bound. At density
            // 3, 12dp gives 36px and 9.18561dp gives 27.56, which rounds to 28px.
            val iconHeight = dp(9.18561f).roundToInt().coerceAtLeast(1)
            arrow.setBounds(0, 0, iconWidth, iconHeight)
            // Two trailing spaces are added and the ImageSpan replaces only the last one, so one
            // real space separates the text from the arrow.
            SpannableString("${getString(R.string.generate_tool_submit_now)}  ").apply {
                setSpan(ImageSpan(arrow, ImageSpan.ALIGN_CENTER), length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Wires one tool card. A tap on the card or check toggles the tool, a long press opens the
     * prompt panel only when the tool is already selected, and the modify button always opens the
     * panel.
     */
    private fun bindCard(card: View, check: View, modify: View, tool: String) {
        val toggle = View.OnClickListener { toggleToolFromCheck(tool) }
        val longPress = View.OnLongClickListener {
            if (tool in viewModel.state.value.selectedTools) {
                showPromptPanel(tool)
                true
            } else {
                // Returning false leaves a long press on an unselected card unconsumed, so it is
                // not swallowed silently.
                false
            }
        }
        card.setOnClickListener(toggle)
        check.setOnClickListener(toggle)
        card.setOnLongClickListener(longPress)
        check.setOnLongClickListener(longPress)
        modify.isClickable = true
        modify.isFocusable = true
        modify.setOnClickListener { showPromptPanel(tool) }
    }

    /**
     * A false result from toggleTool closes the prompt panel when that panel belongs to this same
     * tool; panels for the other tool stay open.
     */
    private fun toggleToolFromCheck(tool: String) {
        if (!viewModel.toggleTool(tool) && activePromptTool == tool) {
            hidePromptPanel()
        }
    }

    /**
     * A null type leaves the card as it is. A blank subtitle falls back to templateText, and a
     * colour string that cannot be parsed falls back to the PPT purple.
     */
    private fun renderCard(card: View, subtitle: TextView, type: GenerateToolType?) {
        type ?: return
        subtitle.text = type.subtitle.ifBlank { type.templateText }
        val color = runCatching { Color.parseColor(themeColorFor(type)) }
            .getOrDefault(Color.parseColor("#B642D0"))
        val drawable = GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(26f)
        }
        card.background = drawable
        card.contentDescription = type.title
    }

    /**
     * The two known tools always use fixed colours. Only other tools use the themeColor from their
     * type.
     */
    private fun themeColorFor(type: GenerateToolType): String = when (type.tool) {
        "PPT" -> "#B642D0"
        "信息图" -> "#0088FF"
        else -> type.themeColor
    }

    /**
     * Shows the selected or unselected check icon and shows the modify button only for selected
     * tools. bringToFront makes it draw above sibling views in the card. The label is the same
     * whatever the confirmed set contains.
     */
    private fun renderToolState(
        check: ImageView,
        modify: TextView,
        tool: String,
        selected: Set<String>,
        confirmed: Set<String>,
    ) {
        val isChecked = tool in selected
        check.setImageResource(
            if (isChecked) R.drawable.ic_generate_check_selected else R.drawable.ic_generate_check_unselected,
        )
        modify.isVisible = isChecked
        if (isChecked) {
            modify.bringToFront()
        }
        val hasConfirmedPrompt = tool in confirmed
        modify.text = getString(R.string.generate_tool_modify_requirement)
    }

    /**
     * Shows one tool's template candidates as a two-column grid. Visibility and colours are
     * updated on every render. The grid itself is rebuilt only when its signature changes.
     */
    private fun renderTemplateSection(
        tool: String,
        color: Int,
        section: LinearLayout,
        grid: LinearLayout,
        refreshButton: TextView,
        refreshProgress: ProgressBar,
        loadingProgress: ProgressBar,
        batch: GenerateToolCandidateBatch?,
        selectedRefId: String?,
        loading: Boolean,
        refreshing: Boolean,
    ) {
        val items = batch?.items.orEmpty()
        // For example: loading with no items shows the section and the spinner but hides the grid.
        // Items that arrive while refreshing show the grid and the small refresh spinner and hide
        // the refresh button.
        section.isVisible = loading || items.isNotEmpty()
        loadingProgress.isVisible = loading && items.isEmpty()
        grid.isVisible = items.isNotEmpty()
        refreshButton.isVisible = batch?.canRefresh == true && items.isNotEmpty() && !refreshing
        refreshProgress.isVisible = refreshing
        refreshButton.setTextColor(color)
        refreshButton.setStartIcon(R.drawable.ic_generate_prompt_refresh, color, 14)
        refreshButton.background = rounded(color.withAlpha(0.1f), 14f)

        // Rebuild the grid only when the tool, selection or candidates changed.
        val signature = "$tool|${selectedRefId.orEmpty()}|${items.joinToString { "${it.assetRefId}:${it.title}" }}"
        if (grid.getTag(R.id.template_grid_ppt) == signature) {
            return
        }
        grid.setTag(R.id.template_grid_ppt, signature)
        grid.removeAllViews()
        // Items are laid out two per row with equal weights. For example, 5 items give 3 rows, and
        // the last row holds one card and a spacer.
        items.chunked(2).forEachIndexed { rowIndex, rowItems ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.TOP
            }
            val rowParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                if (rowIndex > 0) topMargin = dp(14)
            }
            grid.addView(row, rowParams)
            rowItems.forEachIndexed { index, item ->
                val card = candidateCard(
                    tool,
                    item,
                    GenerateToolCandidateSelectionPolicy.isSelected(selectedRefId, item.assetRefId),
                    color,
                )
                val cardParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f,
                ).apply {
                    if (index > 0) marginStart = dp(10)
                }
                row.addView(card, cardParams)
            }
            // A lone card in a row is paired with an empty weighted Space, so it keeps half the
            // width instead of stretching across the row.
            if (rowItems.size == 1) {
                val spacer = Space(this)
                val spacerParams = LinearLayout.LayoutParams(0, 1, 1f).apply {
                    marginStart = dp(10)
                }
                row.addView(spacer, spacerParams)
            }
        }
    }

    /**
     * Builds one candidate tile: an 87dp rounded image with an expand button in the top-end corner
     * and a check badge in the bottom-end corner, then a one-line title. Tapping the tile selects
     * the candidate through the ViewModel, and the next render rebuilds the grid with the new
     * highlight.
     */
    private fun candidateCard(
        tool: String,
        candidate: GenerateToolCandidateItem,
        selected: Boolean,
        color: Int,
    ): View {
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            isClickable = true
            isFocusable = true
            contentDescription = candidate.title
            setOnClickListener { viewModel.selectCandidate(tool, candidate.assetRefId) }
        }
        val imageFrame = FrameLayout(this).apply {
            background = rounded(Color.parseColor("#EFEFF4"), 14f)
            clipToOutline = true
        }
        root.addView(imageFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(87)))

        val imageView = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            background = rounded(Color.parseColor("#EFEFF4"), 14f)
            clipToOutline = true
        }
        imageFrame.addView(imageView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        // The image comes from imageUrl first, then the first preview URL. A local resource id,
        // when present, overrides both inside bindCandidateImage.
        bindCandidateImage(imageView, candidate.imageUrl ?: candidate.previewImageUrls.firstOrNull(), candidate.localImageResId)

        val expandButton = FrameLayout(this).apply {
            background = rounded(Color.parseColor("#33000000"), 12f)
            contentDescription = getString(R.string.generate_tool_template_preview)
            setOnClickListener { showTemplatePreview(tool, candidate, selected, color) }
        }
        expandButton.addView(
            ImageView(this).apply {
                setImageResource(R.drawable.ic_generate_template_expand)
                scaleType = ImageView.ScaleType.CENTER
            },
            FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER),
        )
        imageFrame.addView(
            expandButton,
            FrameLayout.LayoutParams(dp(24), dp(24), Gravity.TOP or Gravity.END).apply {
                topMargin = dp(10)
                marginEnd = dp(10)
            },
        )

        val badge = FrameLayout(this).apply {
            visibility = if (selected) View.VISIBLE else View.GONE
            background = selectedTemplateCornerDrawable(color)
        }
        badge.addView(
            TextView(this).apply {
                text = "✓"
                textSize = 13f
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                includeFontPadding = false
            },
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ),
        )
        imageFrame.addView(badge, FrameLayout.LayoutParams(dp(31), dp(23), Gravity.BOTTOM or Gravity.END))

        if (selected) {
            // A transparent fill with a 1dp theme-colour stroke, set as a foreground, draws the
            // selection border over the image instead of under it.
            imageFrame.foreground = rounded(0, 14f, color, 1f)
        } else {
            imageFrame.foreground = null
        }

        root.addView(
            TextView(this).apply {
                text = candidate.title
                setTextColor(Color.parseColor("#333333"))
                textSize = 13f
                includeFontPadding = false
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                topMargin = dp(7)
                marginStart = dp(1)
                marginEnd = dp(1)
            },
        )
        return root
    }

    /**
     * Picks the image source in a fixed order: a local resource, then the placeholder when the URL
     * is null or blank, then a Coil load. The same placeholder is shown while loading and on
     * error.
     */
    private fun bindCandidateImage(imageView: ImageView, url: String?, localImageResId: Int? = null) {
        if (localImageResId != null) {
            imageView.setImageResource(localImageResId)
            return
        }
        if (url.isNullOrBlank()) {
            imageView.setImageResource(R.drawable.select_generate_template_placeholder)
            return
        }
        // Request headers come from OssRequestHeaders for this exact URL, with a tag string that
        // identifies this call site.
        val loader = Coil.imageLoader(imageView.context)
        val request = ImageRequest.Builder(imageView.context)
            .data(url)
            .target(imageView)
            .headers(OssRequestHeaders.coilHeadersForUrl(imageView.context, url, "select_generate_template_candidate"))
            .placeholder(R.drawable.select_generate_template_placeholder)
            .error(R.drawable.select_generate_template_placeholder)
            .crossfade(false)
            .build()
        loader.enqueue(request)
    }

    /**
     * Opens a full-screen translucent dialog with a swipeable pager over every loaded candidate of
     * the tool, starting on the one that was tapped. A tap on the tinted background dismisses it.
     */
    private fun showTemplatePreview(
        tool: String,
        candidate: GenerateToolCandidateItem,
        selected: Boolean,
        color: Int,
    ) {
        val dialog = Dialog(this@SelectGenerateToolActivity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.parseColor("#294D4C62"))
            setOnClickListener { dialog.dismiss() }
        }
        val templateCandidates = previewCandidatesFor(tool, candidate)
        // If the tapped candidate is no longer in the loaded batch, the pager starts at page 0
        // instead of the invalid index -1.
        val initialIndex = templateCandidates.indexOfFirst { it.assetRefId == candidate.assetRefId }.takeIf { it >= 0 } ?: 0
        val rawPanelHeight = resources.displayMetrics.heightPixels - dp(82)
        // The screen height minus 82dp is clamped to 640–730dp. For example, a screen 800dp tall
        // gives 718dp, and one 900dp tall is capped at 730dp.
        val panelHeight = rawPanelHeight.coerceAtLeast(dp(640)).coerceAtMost(dp(730))
        val panelWidth = resources.displayMetrics.widthPixels - dp(50)
        val panelWidthMinimum = dp(300)
        // The width is the screen width minus 50dp, with a minimum of 300dp. A 393dp-wide screen
        // gives a 343dp panel, a 304dp preview column and a 323dp button.
        val resolvedPanelWidth = panelWidth.coerceAtLeast(panelWidthMinimum)
        val panelLeft = dp(9)
        val previewImageWidth = resolvedPanelWidth - dp(39)
        val buttonWidth = resolvedPanelWidth - dp(20)
        // The use button sits 56dp above the panel's bottom edge; the preview height is also
        // measured from this position.
        val buttonTop = panelHeight - dp(56)
        val adjacentPageOffset = dp(39)
        // Each bind rebuilds its page and reads the selection from the current state, so a page
        // scrolled back into view reflects any change made since the dialog opened.
        val adapter = object : RecyclerView.Adapter<TemplatePreviewPageHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplatePreviewPageHolder {
                val page = FrameLayout(parent.context).apply {
                    clipChildren = false
                    clipToPadding = false
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT,
                    )
                }
                return TemplatePreviewPageHolder(page)
            }

            override fun onBindViewHolder(holder: TemplatePreviewPageHolder, position: Int) {
                val item = templateCandidates[position]
                val pageSelected = isTemplatePreviewCandidateSelected(tool, item)
                holder.container.removeAllViews()
                addTemplatePreviewPage(
                    page = holder.container,
                    dialog = dialog,
                    tool = tool,
                    candidate = item,
                    selected = pageSelected,
                    panelWidth = resolvedPanelWidth,
                    panelHeight = panelHeight,
                    panelLeft = panelLeft,
                    previewImageWidth = previewImageWidth,
                    buttonWidth = buttonWidth,
                    buttonTop = buttonTop,
                )
            }

            override fun getItemCount(): Int = templateCandidates.size
        }
        val viewPager = ViewPager2(this).apply {
            clipToPadding = false
            clipChildren = false
            // Keeping one neighbour on each side laid out lets the transformer show neighbouring
            // pages. Each page is shifted by -39dp times its offset, so the page at +1 is pulled
            // 39dp left and peeks in next to the current one.
            offscreenPageLimit = 1
            this.adapter = adapter
            setPageTransformer { page, position ->
                page.translationX = -adjacentPageOffset * position
            }
            (getChildAt(0) as? RecyclerView)?.apply {
                clipToPadding = false
                clipChildren = false
                overScrollMode = View.OVER_SCROLL_NEVER
            }
        }
        root.addView(
            viewPager,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ),
        )
        // Set without animation before the dialog is shown, so the dialog opens directly on the
        // tapped candidate.
        viewPager.setCurrentItem(initialIndex, false)

        dialog.setContentView(root)
        // The window flags are applied once the dialog is shown, which overrides the theme's
        // default window layout.
        dialog.setOnShowListener {
            dialog.applyTemplatePreviewEdgeToEdge(root)
        }
        dialog.show()
    }

    /**
     * Uses the tool's current batch. If that batch is empty, for example because it was cleared
     * after the tap, the preview shows only the tapped candidate.
     */
    private fun previewCandidatesFor(tool: String, clickedCandidate: GenerateToolCandidateItem): List<GenerateToolCandidateItem> {
        val loaded = viewModel.state.value.candidateBatches[tool]?.items.orEmpty()
        return loaded.ifEmpty { listOf(clickedCandidate) }
    }

    /**
     * Checks whether a preview page's candidate is currently selected, using the same policy as
     * the grid so the two never disagree.
     */
    internal fun isTemplatePreviewCandidateSelected(
        tool: String,
        candidate: GenerateToolCandidateItem,
    ): Boolean {
        val selectedRefId = viewModel.state.value.selectedCandidateRefIds[tool]
        return GenerateToolCandidateSelectionPolicy.isSelected(selectedRefId, candidate.assetRefId)
    }

    /**
     * Places every element at fixed offsets from the panel top: handle 6dp, close button 11dp,
     * divider 60dp, title 80dp, tags 118dp, then the preview scroll, then the use button at
     * buttonTop.
     */
    internal fun addTemplatePreviewPage(
        page: FrameLayout,
        dialog: Dialog,
        tool: String,
        candidate: GenerateToolCandidateItem,
        selected: Boolean,
        panelWidth: Int,
        panelHeight: Int,
        panelLeft: Int,
        previewImageWidth: Int,
        buttonWidth: Int,
        buttonTop: Int,
    ) {
        val panel = FrameLayout(this).apply {
            // White fill and stroke as a base. The posted frosted-glass call then styles the panel
            // once it has been laid out.
            background = rounded(Color.WHITE, 26f, Color.WHITE, 1f)
            elevation = dp(16f)
            // Consumes taps inside the panel so they do not reach the dialog root, which dismisses
            // on click.
            setOnClickListener { /* consume panel taps */ }
        }
        panel.post { panel.applyFrostedGlassDialogBackground(dp(26f), false, false, false) }
        page.addView(
            panel,
            FrameLayout.LayoutParams(
                panelWidth,
                panelHeight,
                Gravity.START or Gravity.TOP,
            ).apply {
                marginStart = panelLeft
                topMargin = dp(62)
            },
        )

        panel.addView(
            View(this).apply {
                background = rounded(Color.parseColor("#1A000000"), 2f)
            },
            FrameLayout.LayoutParams(dp(45), dp(4), Gravity.CENTER_HORIZONTAL or Gravity.TOP).apply {
                topMargin = dp(6)
            },
        )
        panel.addView(
            ImageView(this).apply {
                applyBeanAppDialogCloseIconStyle()
                contentDescription = getString(android.R.string.cancel)
                setOnClickListener { dialog.dismiss() }
            },
            FrameLayout.LayoutParams(dp(44), dp(44), Gravity.TOP or Gravity.END).apply {
                topMargin = dp(11)
                marginEnd = dp(5)
            },
        )
        panel.addView(
            View(this).apply {
                setBackgroundColor(Color.parseColor("#0A000000"))
            },
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                1,
                Gravity.START or Gravity.TOP,
            ).apply {
                topMargin = dp(60)
            },
        )
        panel.addView(
            TextView(this).apply {
                // A blank title falls back to the tool key followed by a fixed suffix, so the
                // heading is never empty.
                text = candidate.title.ifBlank { "${tool}模板" }
                textSize = 20f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setTextColor(Color.BLACK)
                includeFontPadding = false
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            },
            FrameLayout.LayoutParams(panelWidth - dp(60), dp(28), Gravity.START or Gravity.TOP).apply {
                marginStart = dp(21)
                topMargin = dp(80)
            },
        )

        val tags = SelectGenerateTemplatePreviewLayout.visibleTags(candidate.tags)
        // Only the tags returned by visibleTags are shown. Three 72dp tags with two 6dp gaps fill
        // exactly the 228dp strip (3×72 + 2×6), so a fourth tag would fall outside it.
        if (tags.isNotEmpty()) {
            panel.addView(
                LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.START
                    tags.forEachIndexed { index, tag ->
                        addView(
                            tagView(tag, index),
                            LinearLayout.LayoutParams(dp(72), dp(28)).apply {
                                if (index > 0) marginStart = dp(6)
                            },
                        )
                    }
                },
                FrameLayout.LayoutParams(dp(228), dp(28), Gravity.START or Gravity.TOP).apply {
                    marginStart = dp(21)
                    topMargin = dp(118)
                },
            )
        }

        val previewImages = templatePreviewImages(candidate)
        val previewScroll = ScrollView(this).apply {
            isFillViewport = false
            overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
            clipToPadding = false
            isVerticalScrollBarEnabled = false
        }
        val imageColumn = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        previewScroll.addView(imageColumn, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ))
        // The preview start depends on whether a tag row is present. Its height is whatever
        // remains above the button, less 18dp, with a minimum of 250dp. For example, buttonTop
        // 662dp and previewTop 160dp give 484dp.
        val previewTop = dp(SelectGenerateTemplatePreviewLayout.previewTopDp(tags.isNotEmpty()))
        val previewHeight = (buttonTop - dp(18) - previewTop).coerceAtLeast(dp(250))
        panel.addView(
            previewScroll,
            FrameLayout.LayoutParams(previewImageWidth, previewHeight, Gravity.START or Gravity.TOP).apply {
                marginStart = dp(20)
                topMargin = previewTop
            },
        )
        // Each image starts 163dp tall with 8dp gaps between images. previewImage later replaces
        // that height with one that matches the image's aspect ratio.
        previewImages.forEachIndexed { index, source ->
            imageColumn.addView(
                previewImage(source, previewWidthPx = previewImageWidth),
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(163),
                ).apply {
                    if (index > 0) topMargin = dp(8)
                },
            )
        }

        val useButtonText = getString(
            if (selected) R.string.generate_tool_template_used else R.string.generate_tool_template_use,
        )
        // A candidate that is already selected gets a grey, disabled button. The click handler
        // also checks selected, so the candidate cannot be applied twice.
        val useButton = FrameLayout(this).apply {
            background = rounded(if (selected) Color.parseColor("#FFE8E8EA") else Color.BLACK, 20f)
            isEnabled = !selected
            contentDescription = useButtonText
            setOnClickListener {
                if (!selected) {
                    // Applies the candidate through the ViewModel and closes the dialog. The grid
                    // picks up the change on the next render.
                    viewModel.useCandidate(tool, candidate.assetRefId)
                    dialog.dismiss()
                }
            }
        }
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        content.addView(
            TextView(this).apply {
                text = useButtonText
                gravity = Gravity.CENTER
                includeFontPadding = false
                textSize = 14f
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                setTextColor(if (selected) Color.parseColor("#80000000") else Color.WHITE)
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ),
        )
        // The arrow appears only on the active "use" button.
        if (!selected) {
            content.addView(
                ImageView(this).apply {
                    setImageResource(R.drawable.ic_generate_arrow_right)
                    scaleType = ImageView.ScaleType.CENTER
                },
                LinearLayout.LayoutParams(dp(12), dp(9)).apply {
                    marginStart = dp(13)
                },
            )
        }
        useButton.addView(content, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER,
        ))
        panel.addView(
            useButton,
            FrameLayout.LayoutParams(buttonWidth, dp(40), Gravity.START or Gravity.TOP).apply {
                marginStart = dp(10)
                topMargin = buttonTop
            },
        )
    }

    /**
     * Makes the preview dialog cover the whole screen, including the areas behind the status bar,
     * the navigation bar and any display cutout. The bars are transparent with dark icons, suited
     * to the light tinted background.
     */
    private fun Dialog.applyTemplatePreviewEdgeToEdge(root: View) {
        window?.apply {
            WindowCompat.setDecorFitsSystemWindows(this, false)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
            )
            @Suppress("DEPRECATION")
            statusBarColor = Color.TRANSPARENT
            @Suppress("DEPRECATION")
            navigationBarColor = Color.TRANSPARENT
            // Short-edges cutout mode lets the tinted root draw into the notch area instead of
            // leaving a black band.
            attributes = attributes.apply {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            isStatusBarContrastEnforced = false
            isNavigationBarContrastEnforced = false
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            WindowCompat.getInsetsController(this, root).apply {
                isAppearanceLightStatusBars = true
                isAppearanceLightNavigationBars = true
            }
        }
    }

    /**
     * Picks preview sources in order: trimmed non-empty previewImageUrls, then a trimmed imageUrl,
     * then local resources. For example, ["  ", "u1"] gives [u1], and an empty list with imageUrl
     * " u2 " gives [u2].
     */
    private fun templatePreviewImages(candidate: GenerateToolCandidateItem): List<TemplatePreviewImage> {
        val previewUrls = candidate.previewImageUrls
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        if (previewUrls.isNotEmpty()) {
            return previewUrls.map { TemplatePreviewImage(url = it) }
        }

        candidate.imageUrl?.trim()?.takeIf { it.isNotEmpty() }?.let {
            return listOf(TemplatePreviewImage(url = it))
        }

        return localTemplatePreviewImageResIds(candidate).map { TemplatePreviewImage(localImageResId = it) }
    }

    /**
     * Always returns at least one id; the placeholder is used when the candidate has no local
     * image.
     */
    private fun localTemplatePreviewImageResIds(candidate: GenerateToolCandidateItem): List<Int> {
        val base = listOfNotNull(candidate.localImageResId)
            .ifEmpty { listOf(R.drawable.select_generate_template_placeholder) }
        return base
    }

    /**
     * Builds one preview image. A local resource sets its aspect ratio at once; a URL is loaded at
     * full size and sets the ratio when the load succeeds.
     */
    private fun previewImage(
        source: TemplatePreviewImage,
        previewWidthPx: Int,
    ): ImageView {
        return ImageView(this).apply {
            this.scaleType = ImageView.ScaleType.FIT_CENTER
            background = rounded(Color.parseColor("#EFEFF4"), 10f)
            clipToOutline = true
            // A local resource is decoded synchronously, so its intrinsic size is available
            // straight away and the ratio can be applied without waiting.
            source.localImageResId?.let { resId ->
                setImageResource(resId)
                updatePreviewAspectRatio(this, previewWidthPx, drawable)
                return@apply
            }
            val url = source.url
            if (url.isNullOrBlank()) {
                setImageResource(R.drawable.select_generate_template_placeholder)
                return@apply
            }
            val loader = Coil.imageLoader(context)
            val request = ImageRequest.Builder(context)
                .data(url)
                .target(this)
                .size(Size.ORIGINAL)
                .precision(Precision.EXACT)
                .memoryCacheKey("select_generate_template_preview_original:$url")
                .headers(OssRequestHeaders.coilHeadersForUrl(context, url, "select_generate_template_preview"))
                .placeholder(R.drawable.select_generate_template_placeholder)
                .error(R.drawable.select_generate_template_placeholder)
                .crossfade(false)
                .listener(
                    onSuccess = { _, result ->
                        updatePreviewAspectRatio(this, previewWidthPx, result.drawable)
                    },
                )
                .build()
            loader.enqueue(request)
        }
    }

    /**
     * Resizes a preview image to the column width times the drawable's height/width ratio. For
     * example, a 1080×1920 image in a 600px column becomes 1067px tall.
     */
    private fun updatePreviewAspectRatio(
        imageView: ImageView,
        previewWidthPx: Int,
        drawable: Drawable?,
    ) {
        val intrinsicWidth = drawable?.intrinsicWidth ?: 0
        val intrinsicHeight = drawable?.intrinsicHeight ?: 0
        // Height / width ratio; falls back to a default when the drawable has no intrinsic size.
        val ratio = if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            intrinsicHeight.toFloat() / intrinsicWidth.toFloat()
        } else {
            0.5629371f
        }
        // Posted so it runs after the view has layout params inside the column. Zero heights and
        // unchanged heights are skipped, which avoids an extra layout pass.
        imageView.post {
            val params = imageView.layoutParams ?: return@post
            val heightPx = (previewWidthPx * ratio).roundToInt()
            if (heightPx <= 0 || params.height == heightPx) return@post
            params.height = heightPx
            imageView.layoutParams = params
        }
    }

    /**
     * Tag chips cycle through three tints by index. Indices above 2 are clamped to the last tint
     * rather than wrapping around.
     */
    private fun tagView(text: String, index: Int): TextView {
        val colors = intArrayOf(
            Color.parseColor("#1AB642D0"),
            Color.parseColor("#0F0088FF"),
            Color.parseColor("#0FE14420"),
        )
        return TextView(this).apply {
            this.text = text
            setTextColor(Color.BLACK)
            textSize = 12f
            gravity = Gravity.CENTER
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setPadding(dp(12), 0, dp(12), 0)
            background = rounded(colors[index.coerceIn(colors.indices)], 14f)
        }
    }

    /**
     * Rebuilds the option cards for the open tool from state and recomputes the panel's desired
     * height. The base is 324dp plus one section height per non-empty option list; for example, 3
     * density options and 2 ratio options give 324+237+137 = 698dp.
     */
    private fun renderPromptOptions(tool: String, state: SelectGenerateUiState) {
        val type = state.tools[tool] ?: return
        val densityOptions = type.informationDensityOptions
        val ratioOptions = type.aspectRatioOptions

        binding.promptOptionsContainer.removeAllViews()
        var desiredHeight = dp(324)
        if (densityOptions.isNotEmpty()) {
            addPromptOptionSection(
                title = getString(R.string.generate_tool_option_information_density),
                options = densityOptions,
                selectedId = state.selectedInformationDensityIds[tool],
                color = Color.parseColor(themeColorFor(type)),
            ) { optionId ->
                viewModel.selectInformationDensity(tool, optionId)
            }
            desiredHeight += promptOptionSectionHeight(densityOptions.size)
        }
        if (ratioOptions.isNotEmpty()) {
            addPromptOptionSection(
                title = getString(R.string.generate_tool_option_aspect_ratio),
                options = ratioOptions,
                selectedId = state.selectedAspectRatioIds[tool],
                color = Color.parseColor(themeColorFor(type)),
            ) { optionId ->
                viewModel.selectAspectRatio(tool, optionId)
            }
            desiredHeight += promptOptionSectionHeight(ratioOptions.size)
        }
        promptPanelDesiredHeightPx = desiredHeight
        // Applies the new desired height straight away, bounded by the space left above the
        // keyboard or navigation bar.
        updatePromptPanelKeyboardOffset()
    }

    /**
     * Appends a titled section to promptOptionsContainer: a 17dp title, a 10dp gap, then 90dp rows
     * of two cards with 10dp between rows. Tapping a card reports its id through onSelected.
     */
    private fun addPromptOptionSection(
        title: String,
        options: List<GenerateToolOption>,
        selectedId: String?,
        color: Int,
        onSelected: (String) -> Unit,
    ) {
        val section = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        val titleView = TextView(this).apply {
            text = title
            textSize = 14f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setTextColor(Color.BLACK)
            includeFontPadding = false
            gravity = Gravity.CENTER_VERTICAL
        }
        section.addView(
            titleView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(17),
            ).apply {
                marginStart = dp(8)
            },
        )

        val optionContainer = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        options.chunked(2).forEachIndexed { rowIndex, optionRow ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(90),
                ).apply {
                    if (rowIndex > 0) topMargin = dp(10)
                }
            }
            optionRow.forEachIndexed { index, option ->
                val card = promptOptionCard(
                    option = option,
                    selected = option.id == selectedId,
                    color = color,
                    onSelected = onSelected,
                )
                val cardParams = LinearLayout.LayoutParams(0, dp(90), 1f).apply {
                    if (index > 0) marginStart = dp(10)
                }
                row.addView(card, cardParams)
            }
            // A lone option gets a weighted spacer, so its card stays half-width like the others.
            if (optionRow.size == 1) {
                val spacer = Space(this)
                row.addView(
                    spacer,
                    LinearLayout.LayoutParams(0, dp(90), 1f).apply { marginStart = dp(10) },
                )
            }
            optionContainer.addView(row)
        }
        section.addView(
            optionContainer,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                topMargin = dp(10)
            },
        )

        binding.promptOptionsContainer.addView(
            section,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                // childCount is read before this section is added, so only the first section gets
                // no top margin.
                topMargin = if (binding.promptOptionsContainer.childCount == 0) 0 else dp(20)
            },
        )
    }

    /**
     * Builds one option card with its title at the top and a description of up to two lines below.
     * A selected card gets a 6% tint of the theme colour, a theme-colour stroke and a corner badge
     * with a check.
     */
    private fun promptOptionCard(
        option: GenerateToolOption,
        selected: Boolean,
        color: Int,
        onSelected: (String) -> Unit,
    ): View {
        val card = androidx.constraintlayout.widget.ConstraintLayout(this).apply {
            isClickable = true
            isFocusable = true
            contentDescription = option.title
            background = rounded(
                color = if (selected) color.withAlpha(0.06f) else Color.WHITE,
                radiusDp = 20f,
                strokeColor = if (selected) color else Color.parseColor("#EEEEEE"),
                strokeWidthDp = 1f,
            )
            setOnClickListener { onSelected(option.id) }
        }
        val title = TextView(this).apply {
            text = option.title
            textSize = 14f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setTextColor(Color.parseColor("#FF333333"))
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            id = View.generateViewId()
        }
        card.addView(
            title,
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                0,
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                startToStart = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                marginStart = dp(14)
                marginEnd = dp(14)
                topMargin = dp(14)
            },
        )
        val description = TextView(this).apply {
            text = option.description
            textSize = 12f
            setTextColor(Color.parseColor("#80000000"))
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            includeFontPadding = false
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
        card.addView(
            description,
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                0,
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                startToStart = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                // The description is constrained below the title, which is why the title needs a
                // generated view id.
                topToBottom = title.id
                marginStart = dp(14)
                marginEnd = dp(14)
                topMargin = dp(4)
            },
        )
        if (selected) {
            val badge = FrameLayout(this).apply {
                background = selectionCornerDrawable(color)
                contentDescription = getString(R.string.generate_tool_option_selected)
            }
            card.addView(
                badge,
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(dp(32), dp(24)).apply {
                    endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                },
            )
            val check = ImageView(this).apply {
                setImageResource(R.drawable.ic_generate_option_check)
                contentDescription = getString(R.string.generate_tool_option_selected)
                translationX = dp(1).toFloat()
                translationY = dp(1).toFloat()
            }
            badge.addView(check, FrameLayout.LayoutParams(dp(15), dp(10), Gravity.CENTER))
        }
        return card
    }

    /**
     * cornerRadii lists x/y pairs for top-left, top-right, bottom-right and bottom-left. Only
     * top-left and bottom-right are rounded, so the badge's outer corner matches the card's 20dp
     * bottom-right radius.
     */
    private fun selectionCornerDrawable(color: Int): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadii = floatArrayOf(
                dp(20f), dp(20f),
                0f, 0f,
                dp(20f), dp(20f),
                0f, 0f,
            )
        }
    }

    /**
     * Rows are the option count divided by two, rounded up. The 47dp covers the title (17), the
     * gap below it (10) and the 20dp margin between sections. For example, 3 options give 2 rows:
     * 47 + 180 + 10 = 237dp.
     */
    private fun promptOptionSectionHeight(optionCount: Int): Int {
        val rows = ((optionCount + 1) / 2)
        return dp(47 + rows * 90 + (rows - 1).coerceAtLeast(0) * 10)
    }

    /**
     * Opens the prompt panel for a tool. The panel opens only when the tool is in state.tools,
     * with the editor empty so the hint shows the current prompt. Focus moves to the panel and the
     * keyboard is hidden, so the panel opens without the IME.
     */
    private fun showPromptPanel(tool: String) {
        val state = viewModel.state.value
        if (!state.tools.containsKey(tool)) {
            BeanSnackbar.make(binding.root, R.string.generate_tool_pick_one, 0).show()
            return
        }
        activePromptTool = tool
        binding.promptEditor.setText("")
        binding.promptEditor.hint = viewModel.displayedPrompt(tool)
        val themeColorInt = Color.parseColor(if (tool == "信息图") "#0088FF" else "#B642D0")
        binding.btnChangePrompt.setTextColor(themeColorInt)
        binding.btnChangePrompt.setStartIcon(R.drawable.ic_generate_prompt_refresh, themeColorInt, 14)
        binding.btnChangePrompt.background = rounded(themeColorInt.withAlpha(0.1f), 14f)
        binding.promptOverlay.isVisible = true
        binding.promptPanel.isVisible = true
        renderPromptOptions(tool, state)
        binding.promptOverlay.bringToFront()
        binding.promptPanel.bringToFront()
        // Clearing editor focus before requesting it on the panel keeps the editor from taking
        // focus again and raising the keyboard.
        binding.promptEditor.clearFocus()
        binding.promptPanel.isFocusableInTouchMode = true
        binding.promptPanel.requestFocus()
        keyboard().hideSoftInputFromWindow(binding.promptEditor.windowToken, 0)
        updatePromptPanelKeyboardOffset()
        // Requests a fresh pass of window insets, so the inset listener sizes the panel for the
        // current keyboard and navigation state.
        ViewCompat.requestApplyInsets(binding.root)
    }

    /**
     * Hides the keyboard while the editor still has a window token, then hides the panel and
     * overlay. Clearing activePromptTool stops render from redrawing prompt options.
     */
    private fun hidePromptPanel() {
        keyboard().hideSoftInputFromWindow(binding.promptEditor.windowToken, 0)
        binding.promptEditor.clearFocus()
        binding.promptPanel.isVisible = false
        binding.promptOverlay.isVisible = false
        activePromptTool = null
    }

    private fun confirmPromptPanel() {
        val tool = activePromptTool
        if (tool == null) {
            BeanSnackbar.make(binding.root, R.string.generate_tool_pick_one, 0).show()
            return
        }
        // Sends the editor text as it stands, which may be empty. The ViewModel decides what an
        // empty confirmation means.
        viewModel.confirmPrompt(tool, binding.promptEditor.text?.toString().orEmpty())
        hidePromptPanel()
    }

    /**
     * Asks for AI-processing authorization before submitting. While a dialog is showing, further
     * taps are ignored. Submission starts only in onAuthorized, and onDismissed clears the stored
     * dialog.
     */
    private fun submitSelectedTool() {
        if (aiProcessingAuthorizationDialog?.isShowing == true) return
        val dialog = presentAIProcessingAuthorizationIfNeeded(
            source = AIProcessingAuthorizationSource.Generation,
            title = getString(R.string.voice_ai_processing_authorization_title),
            message = getString(R.string.voice_ai_processing_authorization_message),
            declineText = getString(R.string.voice_ai_processing_authorization_decline),
            agreeText = getString(R.string.voice_ai_processing_authorization_agree),
            privacyUrl = ApiConstants.PRIVACY_POLICY_URL,
            onDecline = {
                BeanToast.makeText(
                    this,
                    R.string.voice_ai_processing_authorization_declined_toast,
                    Toast.LENGTH_SHORT,
                ).show()
            },
            onAgree = { viewModel.submitGenerateTasks() },
            onDismiss = { aiProcessingAuthorizationDialog = null },
        )
        // Only a non-null dialog is remembered.
        if (dialog != null) {
            aiProcessingAuthorizationDialog = dialog
        }
    }

    private fun keyboard(): InputMethodManager =
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Keeps the bottom bar clear of the navigation area and the prompt panel clear of the
     * keyboard. The window-insets listener supplies the IME height, and a global-layout listener
     * re-checks through the visible frame.
     */
    private fun installPromptKeyboardInsets() {
        // The base margin is captured once, before the listener changes it. Each pass then sets
        // base plus safe area (for example 12 + 48 = 60px) instead of adding the safe area again.
        bottomBarBaseBottomMargin = (binding.bottomBar.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            val keyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
            val systemNavigationSafeArea = BeanSystemNavigationInsetsPolicy.bottomSafeAreaPx(this, windowInsets)

            (binding.bottomBar.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                val targetMargin = bottomBarBaseBottomMargin + systemNavigationSafeArea
                if (params.bottomMargin != targetMargin) {
                    params.bottomMargin = targetMargin
                    binding.bottomBar.layoutParams = params
                }
            }

            updatePromptPanelKeyboardOffset(
                if (keyboardVisible) imeInsets.bottom else 0,
            )
            windowInsets
        }
        // Runs on every layout pass with imeBottom 0, so the keyboard is then detected only
        // through the visible-window frame.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener {
            updatePromptPanelKeyboardOffset()
        }
    }

    /**
     * Sets the panel's bottom margin to the larger of the keyboard height and the navigation safe
     * area, and limits its height to the space left above that. At density 3 with a 2400px root
     * and a 900px keyboard, 2400−900−48 = 1452px caps a 698dp (2094px) target.
     */
    private fun updatePromptPanelKeyboardOffset(imeBottom: Int = 0) {
        // Returns early when a callback arrives before binding is assigned.
        if (!::binding.isInitialized) return
        binding.root.getWindowVisibleDisplayFrame(visibleWindowFrame)
        val autoKeyboardThreshold = dp(120)
        val visibleFrameKeyboardBottom = (binding.root.rootView.height - visibleWindowFrame.bottom)
            .coerceAtLeast(0)
        // Visible-frame gaps up to 120dp are ignored as system bars rather than a keyboard. The
        // same threshold filters the IME value from the insets.
        val autoKeyboardBottom = visibleFrameKeyboardBottom.takeIf { it > autoKeyboardThreshold } ?: 0
        val effectiveImeBottom = max(
            imeBottom.takeIf { it > autoKeyboardThreshold } ?: 0,
            autoKeyboardBottom,
        )
        val params = binding.promptPanel.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        val rootHeight = binding.root.height
        val systemNavigationSafeArea = ViewCompat.getRootWindowInsets(binding.root)
            ?.let { BeanSystemNavigationInsetsPolicy.bottomSafeAreaPx(this, it) }
            ?: 0
        val effectiveBottomInset = max(effectiveImeBottom, systemNavigationSafeArea)
        val topClearance = dp(16)
        // The available height never drops below 240dp, even with a very tall keyboard.
        val availableHeight = (rootHeight - effectiveBottomInset - topClearance).coerceAtLeast(dp(240))
        val targetHeight = promptPanelDesiredHeightPx.takeIf { it > 0 } ?: dp(324)
        // Before the first layout the root height is 0, so the unbounded target is used.
        val boundedHeight = if (rootHeight > 0) {
            targetHeight.coerceAtMost(availableHeight)
        } else {
            targetHeight
        }
        // Layout params are written only when something changed. Writing them triggers another
        // layout, and the global-layout listener would otherwise call this again on every pass.
        if (params.bottomMargin != effectiveBottomInset || params.height != boundedHeight) {
            params.bottomMargin = effectiveBottomInset
            params.height = boundedHeight
            binding.promptPanel.layoutParams = params
        }
    }

    /**
     * Builds a rounded fill. A stroke is added only when a stroke colour is given and the width is
     * above zero.
     */
    private fun rounded(color: Int, radiusDp: Float, strokeColor: Int? = null, strokeWidthDp: Float = 0f): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(radiusDp)
            if (strokeColor != null && strokeWidthDp > 0f) {
                setStroke(dp(strokeWidthDp).roundToInt(), strokeColor)
            }
        }
    }

    /**
     * A badge with rounded top-left (20dp) and bottom-right (12dp) corners for the selected
     * template tile.
     */
    private fun selectedTemplateCornerDrawable(color: Int): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadii = floatArrayOf(
                dp(20f), dp(20f),
                0f, 0f,
                dp(12f), dp(12f),
                0f, 0f,
            )
        }
    }

    /**
     * Tints a mutated copy of the icon, so the shared resource keeps its colour, and sizes it to
     * sizeDp. A missing drawable clears all compound drawables.
     */
    private fun TextView.setStartIcon(drawableRes: Int, color: Int, sizeDp: Int) {
        val drawable = AppCompatResources.getDrawable(context, drawableRes)?.mutate()
        if (drawable == null) {
            setCompoundDrawablesRelative(null, null, null, null)
            return
        }
        DrawableCompat.setTint(drawable, color)
        val size = dp(sizeDp)
        drawable.setBounds(0, 0, size, size)
        setCompoundDrawablesRelative(drawable, null, null, null)
    }

    /**
     * Replaces the alpha channel and keeps the RGB. An alpha of 0.1 gives 25.5, which rounds to
     * 26; 0.06 gives 15.
     */
    private fun Int.withAlpha(alpha: Float): Int {
        val clamped = alpha.coerceIn(0f, 1f)
        return Color.argb(
            (255 * clamped).roundToInt(),
            Color.red(this),
            Color.green(this),
            Color.blue(this),
        )
    }

    /**
     * The Int overload rounds to whole pixels for layout sizes. The Float overload stays
     * unrounded, for radii and elevation.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()
    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}

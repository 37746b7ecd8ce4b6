/*
 * Runs a two-step onboarding screen where the user picks an industry and then a business role from
 * two-column grids of cards, and saves the pair through the injected repository. On view creation
 * it draws a loading state, then a coroutine loads the options and the current profile, preselects
 * matching labels and redraws. Selection is held as label strings, which are mapped back to
 * backend industry and role objects through IndustryOnboardingOptionBindingPolicy only when
 * needed. A search overlay filters the current step's options into a second grid. After a
 * successful save the chosen values are published as a fragment result on the activity's fragment
 * manager before navigating away.
 */
package com.bean.client.account.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bean.client.account.R
import com.bean.client.account.data.IndustryOnboardingRepository
import com.bean.client.account.databinding.FragmentIndustryOnboardingBinding
import com.bean.client.account.domain.IndustryBizRole
import com.bean.client.account.domain.IndustryProfileSaveResult
import com.bean.client.account.domain.IndustryProfileSelection
import com.bean.client.account.domain.IndustryRoleOption
import com.bean.client.shell.navigation.RootNavController
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanSnackbar
import com.bean.client.shell.ui.applyFrostedGlassGlobalSearchButtonBackground
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Hilt injects industryOnboardingRepository into this fragment, so the repository must not be used
 * before the fragment is attached.
 */
@AndroidEntryPoint
class IndustryOnboardingFragment : Hilt_IndustryOnboardingFragment() {

    /**
     * Which question the screen shows; the step decides which option list, selected label, title,
     * button text and search hint are used everywhere below.
     */
    private enum class OnboardingStep {
        Industry,
        Role
    }

    /**
     * One card in a grid: industry options fill industry, role options fill role, and the label is
     * what is drawn, compared for selection and searched.
     */
    private data class SelectableOption(
        val label: String,
        val industry: IndustryRoleOption? = null,
        val role: IndustryBizRole? = null
    )

    /**
     * Resolved choice sent to the repository and published after saving; industryId must be
     * non-null for a save to be attempted, while the other three may stay null.
     */
    private data class OnboardingSelection(
        val industryId: Int?,
        val bizRoleId: Int?,
        val industryName: String?,
        val roleName: String?
    )

    /**
     * Only set between onCreateView and onDestroyView; code that can run after the view is gone
     * reads this field directly instead of binding.
     */
    private var _binding: FragmentIndustryOnboardingBinding? = null
    /**
     * Throws a NullPointerException if used outside the view's lifetime.
     */
    private val binding get() = _binding!!

    @Inject lateinit var industryOnboardingRepository: IndustryOnboardingRepository
    /**
     * Cached backend options; an empty list means "not loaded", so
     * fetchIndustryRoleOptionsIfNeeded fetches again whenever it is empty.
     */
    private var industryRoleOptions: List<IndustryRoleOption> = emptyList()
    /**
     * Starts true so the first render hides the grid and disables the primary button until
     * loadIndustryRoleOptions finishes.
     */
    private var loadingOptions: Boolean = true
    /**
     * Profile fetched at load; stays null if the fetch fails, which turns off preselection and the
     * saved-role additions in roleOptionsForDisplay.
     */
    private var currentProfile: IndustryProfileSelection? = null
    /**
     * Guard against starting a second save while one is running; set and cleared inside
     * saveProfileThenEnter.
     */
    private var savingProfile: Boolean = false

    private var currentStep: OnboardingStep = OnboardingStep.Industry
    /**
     * Starts at DEFAULT_INDUSTRY_LABEL and is corrected by ensureSelectedIndustry once options are
     * known.
     */
    private var selectedIndustryLabel: String = DEFAULT_INDUSTRY_LABEL
    /**
     * Empty until ensureSelectedRole picks a label from the role list of the selected industry.
     */
    private var selectedRoleLabel: String = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, since the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentIndustryOnboardingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement RootNavController; any other host fails here with a
        // ClassCastException.
        val rootNav = requireActivity() as RootNavController
        applyOnboardingBars()
        applyGlassSurfaces()
        setupActions(rootNav)
        installBackDispatcher(rootNav)
        // Draws the loading state first; loadIndustryRoleOptions then redraws with real options
        // once they arrive.
        renderCurrentStep(resetScroll = true)
        loadIndustryRoleOptions()
    }

    override fun onResume() {
        super.onResume()
        // Bars are set on the activity's window, which other screens share, so they are applied
        // again each time this screen resumes.
        applyOnboardingBars()
    }

    private fun applyOnboardingBars() {
        BeanEdgeToEdge.apply(requireActivity().window, lightStatusBars = true, lightNavigationBars = true)
    }

    private fun restoreMainBars() {
        // Uses activity? rather than requireActivity() because this runs from onDestroyView, where
        // the fragment may already be detached.
        activity?.window?.let { window ->
            BeanEdgeToEdge.apply(window, lightStatusBars = true, lightNavigationBars = true)
        }
    }

    private fun applyGlassSurfaces() {
        // dp(20) at a density of 2.75 gives a 55-pixel corner radius; the search button uses
        // dp(28).
        binding.btnBack.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        binding.btnSearchBack.applyFrostedGlassTopIconBackground(dp(20).toFloat())
        binding.btnSearchIndustry.applyFrostedGlassGlobalSearchButtonBackground(dp(28).toFloat())
    }

    private fun setupActions(rootNav: RootNavController) {
        binding.btnBack.setOnClickListener { handleBack(rootNav) }
        binding.btnSearchBack.setOnClickListener { hideIndustrySearch() }
        binding.btnSearchIndustry.setOnClickListener { showIndustrySearch() }
        binding.btnPrimary.setOnClickListener { handlePrimaryAction(rootNav) }
        // Only afterTextChanged does work: each edit, including the programmatic setText("") in
        // showIndustrySearch, reruns the filter with the full current text.
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                renderSearchResults(s?.toString().orEmpty())
            }
        })
    }

    private fun installBackDispatcher(rootNav: RootNavController) {
        // Always enabled and bound to viewLifecycleOwner, so system back goes through handleBack
        // while the view exists and the callback is removed with it.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBack(rootNav)
                }
            }
        )
    }

    /**
     * Back is handled in layers: an open search overlay closes first, then the role step returns
     * to the industry step, and only on the industry step does the screen leave.
     */
    private fun handleBack(rootNav: RootNavController) {
        if (binding.searchOverlay.visibility == View.VISIBLE) {
            hideIndustrySearch()
            return
        }
        if (currentStep == OnboardingStep.Role) {
            currentStep = OnboardingStep.Industry
            renderCurrentStep(resetScroll = true)
            return
        }
        // Falls back to the main screen when there is no earlier onboarding destination to return
        // to.
        if (!rootNav.navigateOnboardingToPrevious()) {
            rootNav.navigateOnboardingToMain()
        }
    }

    private fun handlePrimaryAction(rootNav: RootNavController) {
        // Ignores taps while a save is running so two save coroutines cannot be launched.
        if (savingProfile) return
        if (currentStep == OnboardingStep.Industry) {
            currentStep = OnboardingStep.Role
            // The role list depends on the selected industry, so a valid role label is chosen
            // before the role step is drawn.
            ensureSelectedRole()
            renderCurrentStep(resetScroll = true)
        } else {
            saveProfileThenEnter(rootNav)
        }
    }

    private fun loadIndustryRoleOptions() {
        // Tied to the view lifecycle, so the coroutine is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // The Boolean result is ignored here; an empty option list still leads to a render,
            // with whatever the display policy yields for no backend data.
            fetchIndustryRoleOptionsIfNeeded()
            currentProfile = try {
                industryOnboardingRepository.fetchCurrentProfile()
            } catch (e: Exception) {
                // Cancellation is rethrown so a destroyed view stops the coroutine; any other
                // failure just leaves currentProfile null.
                if (e is CancellationException) throw e
                null
            }
            // The steps below run in order: preselect from the profile, then make the industry
            // label valid, then make the role label valid for that industry, then draw.
            loadingOptions = false
            applyInitialSelectionIfNeeded()
            ensureSelectedIndustry()
            ensureSelectedRole()
            renderCurrentStep(resetScroll = false)
            // If the user opened search during loading, its results are rebuilt from the
            // now-loaded options and the text already typed.
            if (binding.searchOverlay.visibility == View.VISIBLE) {
                renderSearchResults(binding.searchInput.text?.toString().orEmpty())
            }
        }
    }

    /** 进入页面时回显当前资料中的行业与角色选择。 */
    private fun applyInitialSelectionIfNeeded() {
        // Without a profile the default labels stay. The industry is matched among the displayed
        // options by id or name; if none matches, the earlier label is kept.
        val profile = currentProfile ?: return
        val industryOptions = industryOptionsForDisplay().map {
            IndustrySelectableOptionSpec(label = it.label, industry = it.industry)
        }
        val matchedIndustryOption = IndustryOnboardingOptionBindingPolicy.findDisplayedIndustry(
            displayedOptions = industryOptions,
            industryId = profile.industryId,
            industryName = profile.industryName
        )
        if (matchedIndustryOption != null) {
            selectedIndustryLabel = matchedIndustryOption.label
        }

        // The role is looked up in the industry of the label as it now stands, which is either the
        // profile's industry or the earlier selection.
        val matchedIndustry = matchIndustry(selectedIndustryLabel)
        val matchedRole = IndustryOnboardingOptionBindingPolicy.findRoleForIndustry(
            industry = matchedIndustry,
            roleId = profile.bizRoleId,
            roleName = profile.roleName
        )
        if (matchedRole != null) {
            // The role name is trimmed, and a blank name keeps the earlier role label instead of
            // clearing it.
            selectedRoleLabel = matchedRole.bizRoleName?.trim().orEmpty().ifBlank { selectedRoleLabel }
        }
    }

    private fun renderCurrentStep(resetScroll: Boolean) {
        val isIndustryStep = currentStep == OnboardingStep.Industry
        binding.screenTitle.text = getString(
            if (isIndustryStep) {
                R.string.onboarding_industry_question_figma
            } else {
                R.string.onboarding_role_question_figma
            }
        )
        binding.btnPrimary.text = getString(
            if (isIndustryStep) R.string.onboarding_next else R.string.onboarding_confirm_selection
        )
        // Made visible here and then hidden again below while loading.
        binding.btnSearchIndustry.visibility = View.VISIBLE
        binding.btnSearchIndustry.contentDescription = getString(
            if (isIndustryStep) R.string.onboarding_search_industry else R.string.onboarding_search_role
        )
        // While loading, the grid and the search button are hidden and the primary button is
        // dimmed to 0.6 alpha and disabled; the same applies while saving.
        binding.optionsScroll.visibility = if (loadingOptions) View.GONE else View.VISIBLE
        binding.btnSearchIndustry.visibility = if (loadingOptions) View.GONE else View.VISIBLE
        binding.btnPrimary.isEnabled = !loadingOptions && !savingProfile
        binding.btnPrimary.alpha = if (loadingOptions || savingProfile) 0.6f else 1f
        if (loadingOptions) {
            if (resetScroll) {
                binding.optionsScroll.post { binding.optionsScroll.scrollTo(0, 0) }
            }
            // Returns before building cards, since the option lists depend on data that is not
            // loaded yet.
            return
        }
        val options = if (isIndustryStep) industryOptionsForDisplay() else roleOptionsForDisplay()
        val selectedLabel = if (isIndustryStep) selectedIndustryLabel else selectedRoleLabel
        renderOptions(
            container = binding.optionsContainer,
            options = options,
            selectedLabel = selectedLabel
        ) { option ->
            if (isIndustryStep) {
                selectedIndustryLabel = option.label
                // A new industry has a different role list, so the role label is chosen again with
                // forceFirst = true.
                ensureSelectedRole(forceFirst = true)
            } else {
                selectedRoleLabel = option.label
            }
            renderCurrentStep(resetScroll = false)
        }
        if (resetScroll) {
            // Posted so the scroll runs after the new rows are laid out; scrolling right away
            // could act on the old content height.
            binding.optionsScroll.post { binding.optionsScroll.scrollTo(0, 0) }
        }
    }

    private fun renderOptions(
        container: LinearLayout,
        options: List<SelectableOption>,
        selectedLabel: String,
        onSelected: (SelectableOption) -> Unit
    ) {
        // Clears old cards first; every render rebuilds the grid from scratch.
        container.removeAllViews()
        // Spacing and sizes come from the screen width in dp, for example 1080 pixels at density
        // 2.75 gives 392 dp.
        val layout = IndustryOnboardingGridLayout.fromScreenWidthDp(screenWidthDp())
        // Two cards per row: seven options give rows of 2, 2, 2 and 1, and only the last row has
        // no bottom margin.
        val rows = options.chunked(2)
        rows.forEachIndexed { rowIndex, rowOptions ->
            container.addView(
                createOptionGridRow(
                    layout = layout,
                    rowOptions = rowOptions,
                    selectedLabel = selectedLabel,
                    isLastRow = rowIndex == rows.lastIndex,
                    onSelected = onSelected
                )
            )
        }
    }

    private fun createOptionGridRow(
        layout: IndustryOnboardingGridLayout,
        rowOptions: List<SelectableOption>,
        selectedLabel: String,
        isLastRow: Boolean,
        onSelected: (SelectableOption) -> Unit
    ): View {
        val row = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(layout.optionHeightDp)
            ).apply {
                // Rows are spaced by a bottom margin on every row except the last, so the grid has
                // no trailing gap.
                if (!isLastRow) {
                    bottomMargin = dp(layout.rowGapDp)
                }
            }
        }
        // A card is selected when its label equals the selected label exactly; each card gets
        // weight 1 in a zero-width slot so the two columns share the row equally.
        rowOptions.forEachIndexed { columnIndex, option ->
            val selected = option.label == selectedLabel
            row.addView(
                createOptionCard(layout, option.label, selected) { onSelected(option) },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                    // Only the first column carries the column gap, as a right margin, so the gap
                    // sits between the two cards.
                    if (columnIndex == 0) {
                        rightMargin = dp(layout.columnGapDp)
                    }
                }
            )
        }
        // A lone card in the last row is paired with an empty weighted view so it keeps half the
        // width instead of stretching across the row.
        if (rowOptions.size == 1) {
            row.addView(
                View(requireContext()),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            )
        }
        return row
    }

    private fun createOptionCard(
        layout: IndustryOnboardingGridLayout,
        label: String,
        selected: Boolean,
        onClick: () -> Unit
    ): View {
        // The frame carries the label as its content description and takes the clicks, so the text
        // views inside need no listeners.
        val root = FrameLayout(requireContext()).apply {
            background = optionBackground(layout, selected)
            contentDescription = label
            isClickable = true
            isFocusable = true
            setOnClickListener { onClick() }
        }
        root.addView(
            TextView(requireContext()).apply {
                text = label
                includeFontPadding = false
                // Long labels are cut to one line with an ellipsis at the end, inside 6 dp side
                // margins.
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                maxLines = 1
                setTextColor(Color.BLACK)
                textSize = 16f
                typeface = Typeface.DEFAULT
            },
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                // dp(6) at a density of 2.625 gives 15.75, truncated to 15 pixels.
                leftMargin = dp(6)
                rightMargin = dp(6)
            }
        )
        // Selected cards get a check badge pinned to the bottom end corner, sized from the layout.
        if (selected) {
            root.addView(
                TextView(requireContext()).apply {
                    text = "✓"
                    gravity = Gravity.CENTER
                    includeFontPadding = false
                    setTextColor(Color.WHITE)
                    textSize = 15f
                    typeface = Typeface.DEFAULT_BOLD
                    background = selectedCornerBackground()
                },
                FrameLayout.LayoutParams(
                    dp(layout.selectedBadgeWidthDp),
                    dp(layout.selectedBadgeHeightDp),
                    Gravity.END or Gravity.BOTTOM
                )
            )
        }
        return root
    }

    private fun showIndustrySearch() {
        binding.searchOverlay.visibility = View.VISIBLE
        // The hint and the empty-result text follow the current step, so the one overlay serves
        // both industry and role search.
        binding.searchInput.hint = getString(
            if (currentStep == OnboardingStep.Industry) {
                R.string.onboarding_search_industry_hint
            } else {
                R.string.onboarding_search_role_hint
            }
        )
        binding.searchEmpty.text = getString(
            if (currentStep == OnboardingStep.Industry) {
                R.string.onboarding_search_empty
            } else {
                R.string.onboarding_search_role_empty
            }
        )
        // Clears any earlier query so the overlay opens with every option of the current step
        // listed.
        binding.searchInput.setText("")
        renderSearchResults("")
        // Focus and the soft keyboard are requested in a post, after the newly visible overlay has
        // been laid out.
        binding.searchInput.post {
            binding.searchInput.requestFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(binding.searchInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideIndustrySearch() {
        // Returns early when the overlay is already hidden, so back and result taps can call this
        // freely.
        if (binding.searchOverlay.visibility != View.VISIBLE) return
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Hides the keyboard using the input's window token before the overlay is removed.
        imm?.hideSoftInputFromWindow(binding.searchInput.windowToken, 0)
        binding.searchOverlay.visibility = View.GONE
    }

    private fun renderSearchResults(query: String) {
        // The query and each label go through the same normalization, so matching uses the
        // policy's rules on both sides; a blank query keeps every option.
        val normalized = IndustryOnboardingOptionBindingPolicy.normalizedMatchText(query)
        val isIndustryStep = currentStep == OnboardingStep.Industry
        val options = if (isIndustryStep) industryOptionsForDisplay() else roleOptionsForDisplay()
        // A plain substring test: the normalized query "ab" matches a normalized label "xaby".
        val results = options.filter { option ->
            normalized.isBlank() ||
                IndustryOnboardingOptionBindingPolicy.normalizedMatchText(option.label)
                    .contains(normalized)
        }
        // The empty message shows only when nothing matches; the results grid is then simply
        // cleared.
        binding.searchEmpty.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
        val selectedLabel = if (isIndustryStep) selectedIndustryLabel else selectedRoleLabel
        renderOptions(
            container = binding.searchResults,
            options = results,
            selectedLabel = selectedLabel
        ) { option ->
            if (isIndustryStep) {
                selectedIndustryLabel = option.label
                ensureSelectedRole(forceFirst = true)
            } else {
                selectedRoleLabel = option.label
            }
            hideIndustrySearch()
            renderCurrentStep(resetScroll = false)
        }
    }

    private fun saveProfileThenEnter(rootNav: RootNavController) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Buttons are disabled for the whole save; the finally block below re-enables them on
            // every exit path, including the early returns.
            savingProfile = true
            renderSaving(true)
            val savedSelection = try {
                // Options are fetched again if the first load failed, so a save can still work
                // after a failed initial load.
                val hasIndustryRoleOptions = fetchIndustryRoleOptionsIfNeeded()
                if (!hasIndustryRoleOptions) {
                    showSaveFallback(message = null)
                    return@launch
                }

                // Labels are revalidated against the now-loaded options before they are turned
                // into ids.
                ensureSelectedIndustry()
                ensureSelectedRole()
                val selection = resolveSelection()
                val industryId = selection?.industryId
                // Without a matching industry there is nothing to save, so a generic failure
                // message is shown and the labels are logged.
                if (selection == null || industryId == null) {
                    showSaveFallback(message = null)
                    Log.w(
                        TAG,
                        "event=industry_onboarding_save_missing_selection industryLabel=$selectedIndustryLabel roleLabel=$selectedRoleLabel"
                    )
                    return@launch
                }

                val saveResult = industryOnboardingRepository.saveProfile(
                    industryId = industryId,
                    bizRoleId = selection.bizRoleId
                )
                // Logs the saved ids, preferring the server's values; when both role ids are null
                // the role logs as -1.
                Log.i(
                    TAG,
                    "event=industry_onboarding_save_result success=${saveResult.success} industryId=${saveResult.industryId ?: industryId} bizRoleId=${saveResult.bizRoleId ?: selection.bizRoleId ?: -1}"
                )
                if (!saveResult.success) {
                    // A failed result shows the server's message, or the generic text when that
                    // message is null.
                    showSaveFallback(saveResult.message)
                    return@launch
                }
                // This expression is the value of the try block and becomes savedSelection.
                selection.withSaveResult(saveResult)
            } catch (e: Exception) {
                // Any error from fetching or saving is logged and shown as the generic failure,
                // and the screen stays put.
                Log.w(TAG, "event=industry_onboarding_save_failed", e)
                showSaveFallback(message = null)
                return@launch
            } finally {
                savingProfile = false
                renderSaving(false)
            }
            // Reached only after a successful save, since every other branch returns from the
            // coroutine.
            publishIndustryProfileUpdated(savedSelection)
            // Returns to the screen before onboarding if possible, otherwise to the main screen.
            if (!rootNav.navigateSavedOnboardingToPrevious()) {
                rootNav.navigateOnboardingToMain()
            }
        }
    }

    /**
     * Merges the save response into the local selection: each server field wins when present, and
     * a null one keeps the local value. For example, a result with industryId null and roleName
     * set keeps the local id and takes the server's role name.
     */
    private fun OnboardingSelection.withSaveResult(
        saveResult: com.bean.client.account.domain.IndustryProfileSaveResult
    ): OnboardingSelection =
        copy(
            industryId = saveResult.industryId ?: industryId,
            bizRoleId = saveResult.bizRoleId ?: bizRoleId,
            industryName = saveResult.industryName ?: industryName,
            roleName = saveResult.roleName ?: roleName
        )

    private fun publishIndustryProfileUpdated(selection: OnboardingSelection) {
        // Sent on the activity's fragment manager, so a listener registered there for this key
        // receives it.
        requireActivity().supportFragmentManager.setFragmentResult(
            "com.bean.client.profile.INDUSTRY_PROFILE_UPDATED",
            Bundle().apply {
                // Each field is only put when non-null, so a listener finds missing keys rather
                // than null values.
                selection.industryId?.let { putInt("industryId", it) }
                selection.bizRoleId?.let { putInt("bizRoleId", it) }
                selection.industryName?.let { putString("industryName", it) }
                selection.roleName?.let { putString("roleName", it) }
            }
        )
    }

    private suspend fun fetchIndustryRoleOptionsIfNeeded(): Boolean {
        // A non-empty cache is reused with no network call.
        if (industryRoleOptions.isNotEmpty()) return true
        // Any failure becomes an empty list, which also leaves the cache empty so the next call
        // fetches again.
        industryRoleOptions = runCatching {
            industryOnboardingRepository.fetchIndustryRoleOptions()
        }.getOrElse { emptyList() }
        return industryRoleOptions.isNotEmpty()
    }

    private fun resolveSelection(): OnboardingSelection? {
        // Returns null when the label matches no backend industry; a missing role still gives a
        // selection with a null bizRoleId.
        val industry = matchIndustry(selectedIndustryLabel) ?: return null
        val role = matchRole(industry, selectedRoleLabel)
        return OnboardingSelection(
            industryId = industry.industryId,
            bizRoleId = role?.bizRoleId,
            industryName = industry.industryName?.trim()?.ifBlank { null },
            roleName = role?.bizRoleName?.trim()?.ifBlank { null }
        )
    }

    private fun industryOptionsForDisplay(): List<SelectableOption> {
        // FIGMA_INDUSTRY_LABELS is handed to the policy as designLabels together with the backend
        // options.
        return IndustryOnboardingOptionBindingPolicy.industryOptionsForDisplay(
            industryRoleOptions = industryRoleOptions,
            designLabels = FIGMA_INDUSTRY_LABELS
        ).map { option ->
            SelectableOption(label = option.label, industry = option.industry)
        }
    }

    private fun roleOptionsForDisplay(): List<SelectableOption> {
        val industry = matchIndustry(selectedIndustryLabel)
        // Roles without a name are dropped, since the label is the only key for selection and
        // search.
        val backendRoles = industry?.roles.orEmpty()
            .filter { !it.bizRoleName.isNullOrBlank() }
        if (backendRoles.isNotEmpty()) {
            // Duplicate names collapse to one card: roles named A, B, A give two options, and A
            // maps to the first of them.
            val byLabel: MutableMap<String, IndustryBizRole?> = backendRoles.groupBy { it.bizRoleName.orEmpty() }
                .mapValues { entry -> entry.value.first() }
                .toMutableMap()
            val savedRole = currentProfile?.let { profile ->
                IndustryOnboardingOptionBindingPolicy.findRoleForIndustry(
                    industry = industry,
                    roleId = profile.bizRoleId,
                    roleName = profile.roleName
                )
            }
            val savedLabel = savedRole?.bizRoleName
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
            // The profile's saved role is added when its name is missing from the list, but only
            // if the profile belongs to this industry.
            if (savedLabel != null && savedLabel !in byLabel && currentProfileMatchesIndustry(industry)) {
                byLabel[savedLabel] = savedRole
            }
            // Order comes from IndustryOnboardingRoleOrderPolicy, not from the backend.
            val labels = IndustryOnboardingRoleOrderPolicy.sortRoleLabels(byLabel.keys.toList())
            return labels.map { label ->
                SelectableOption(
                    label = label,
                    role = byLabel[label]
                )
            }
        }

        // Without named backend roles, the list starts from the fixed figmaRoleLabels and each
        // label is matched to a role where one exists.
        val fallbackLabels = IndustryOnboardingRoleOrderPolicy.figmaRoleLabels.toMutableList()
        val savedRole = currentProfile?.let { profile ->
            IndustryOnboardingOptionBindingPolicy.findRoleForIndustry(
                industry = industry,
                roleId = profile.bizRoleId,
                roleName = profile.roleName
            )
        }
        val savedLabel = savedRole?.bizRoleName?.trim().orEmpty().ifBlank { null }
        // Here too a saved role name is appended only when it is new and the profile belongs to
        // the selected industry.
        if (savedLabel != null &&
            savedLabel !in fallbackLabels &&
            currentProfileMatchesIndustry(industry)
        ) {
            fallbackLabels += savedLabel
        }
        return fallbackLabels.map { label ->
            SelectableOption(
                label = label,
                role = industry?.let { matchRole(it, label) }
            )
        }
    }

    private fun ensureSelectedRole(forceFirst: Boolean = false) {
        val options = roleOptionsForDisplay()
        // Keeps the current label or picks another from the list as
        // IndustryOnboardingRoleSelectionPolicy decides, with forceFirst passed through.
        selectedRoleLabel = IndustryOnboardingRoleSelectionPolicy.resolve(
            currentLabel = selectedRoleLabel,
            availableLabels = options.map { it.label },
            forceFirst = forceFirst
        )
    }

    private fun ensureSelectedIndustry() {
        val options = industryOptionsForDisplay()
        // No options means no choice to make, so the label goes back to the default.
        if (options.isEmpty()) {
            selectedIndustryLabel = DEFAULT_INDUSTRY_LABEL
            return
        }
        // A label still on the list is kept; otherwise the first displayed option is taken.
        if (options.any { it.label == selectedIndustryLabel }) return
        selectedIndustryLabel = options.first().label
    }

    private fun currentProfileMatchesIndustry(industry: IndustryRoleOption?): Boolean {
        // A missing profile or industry never counts as a match.
        val profile = currentProfile ?: return false
        if (industry == null) return false
        // A matching id is enough; otherwise both names must be non-blank and equal after the
        // policy's normalization.
        if (profile.industryId != null && profile.industryId == industry.industryId) return true
        val profileName = profile.industryName?.takeIf { it.isNotBlank() } ?: return false
        val industryName = industry.industryName?.takeIf { it.isNotBlank() } ?: return false
        return IndustryOnboardingOptionBindingPolicy.normalizedMatchText(profileName) ==
            IndustryOnboardingOptionBindingPolicy.normalizedMatchText(industryName)
    }

    /**
     * Resolves a display label to a backend industry through the policy, using the cached options.
     */
    private fun matchIndustry(label: String): IndustryRoleOption? =
        IndustryOnboardingOptionBindingPolicy.matchIndustry(industryRoleOptions, label)

    private fun matchRole(industry: IndustryRoleOption, label: String): IndustryBizRole? =
        IndustryOnboardingOptionBindingPolicy.matchRole(
            industryRoleOptions = industryRoleOptions,
            industry = industry,
            label = label
        )

    private fun optionBackground(
        layout: IndustryOnboardingGridLayout,
        selected: Boolean
    ): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            cornerRadius = dp(layout.optionCornerRadiusDp).toFloat()
            // Selected cards keep the white fill and add a 1 dp stroke in SELECTED_PURPLE.
            if (selected) {
                setStroke(dp(1), SELECTED_PURPLE)
            }
        }
    }

    private fun selectedCornerBackground(): GradientDrawable {
        val radius = dp(20).toFloat()
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(SELECTED_PURPLE)
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the top-left and bottom-right corners are rounded; the
            // bottom-right one lines up with the card's corner.
            cornerRadii = floatArrayOf(
                radius, radius, 0f, 0f,
                radius, radius, 0f, 0f
            )
        }
    }

    private fun showSaveFallback(message: String?) {
        // Does nothing once the view is gone, since a snackbar needs a view to attach to.
        val contentView = _binding?.root ?: return
        BeanSnackbar.make(
            contentView,
            message ?: getString(R.string.onboarding_profile_save_failed),
            Snackbar.LENGTH_LONG
        ).show()
    }

    private fun renderSaving(saving: Boolean) {
        // Returns quietly when the binding is already null, as can happen when this runs from the
        // save coroutine's finally block.
        val currentBinding = _binding ?: return
        currentBinding.btnPrimary.isEnabled = !saving
        currentBinding.btnPrimary.alpha = if (saving) 0.6f else 1f
        currentBinding.btnBack.isEnabled = !saving
        currentBinding.btnSearchIndustry.isEnabled = !saving
    }

    /**
     * Truncates toward zero: dp(20) at a density of 2.75 gives 55, and dp(6) at 2.625 gives 15.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun screenWidthDp(): Int =
        (resources.displayMetrics.widthPixels / resources.displayMetrics.density).toInt()

    override fun onDestroyView() {
        // Bars are reset while the activity is still reachable, and the binding is dropped last so
        // views are not held after the view is destroyed.
        restoreMainBars()
        super.onDestroyView()
        _binding = null
    }

    private companion object {
        val SELECTED_PURPLE: Int = Color.parseColor("#FFB642D0")
        /**
         * Initial industry label, and the fallback when no industry options can be shown.
         */
        const val DEFAULT_INDUSTRY_LABEL: String = "互联网行业"

        /**
         * Passed to the display policy as designLabels for the industry grid.
         */
        val FIGMA_INDUSTRY_LABELS: List<String> = listOf(
            "黄金日常",
            "医美行业",
            "互联网行业",
            "个人IP",
            "建筑行业",
            "医疗行业",
            "教育行业"
        )
        private const val TAG = "IndustryOnboarding"
    }
}

/*
 * Runs the screen where the user picks which generation tools in ALL_TOOLS to run on one record,
 * and then submits one creation request per picked tool. All screen state lives in one immutable
 * SelectGenerateUiState inside a MutableStateFlow, and every change goes through update so that it
 * is atomic. At start, built-in tool types are shown first. Remote tool types, per-tool prompt
 * configs and per-tool candidate templates then load in parallel coroutines and are merged into
 * that state. Candidate loads are versioned per tool so a late reply cannot overwrite a newer one.
 * Submission reads one snapshot, builds the requests, logs trace events and reports the outcome
 * through finishedSuccess or errorMessage.
 */
package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.DeliverableAssetCandidateBatchDto
import com.bean.client.data.remote.dto.DeliverableAssetCandidateItemDto
import com.bean.client.data.remote.dto.DeliverableAssetCandidatesRequestDto
import com.bean.client.data.remote.dto.DeliverableGenerationConfigDto
import com.bean.client.data.remote.dto.DeliverableGenerationOptionItemDto
import com.bean.client.data.remote.dto.DeliverableTypeItemDto
import com.bean.client.data.remote.dto.DeliverablesCreateRequest
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * recordId is trimmed at every point of use rather than once, so padding in the passed value never
 * reaches the API or the logs. preSelectedTool is only read once, in init.
 */
class SelectGenerateToolViewModel(
    application: Application,
    private val deliverablesApi: DeliverablesApiService,
    private val recordId: String,
    preSelectedTool: String?
) : AndroidViewModel(application) {

    /**
     * Seeded with the built-in tool types keyed by tool name, an empty prompt for each tool and
     * suggestion index 0 for each tool. This lets the screen render and accept a preselection
     * before any network reply arrives.
     */
    private val _state = MutableStateFlow(
        SelectGenerateUiState(
            tools = defaultToolTypes().associateBy { it.tool },
            prompts = defaultPrompts(),
            promptIndexes = ALL_TOOLS.associateWith { 0 }
        )
    )
    /**
     * Read-only view for the UI; every write goes through _state.update.
     */
    internal val state: StateFlow<SelectGenerateUiState> = _state.asStateFlow()
    /**
     * Holds at most one candidate job per tool, and fetchCandidates cancels the previous one
     * before launching a new one.
     */
    private val candidateJobs = mutableMapOf<String, Job>()
    // Bumped on every candidate request per tool; results of older requests are dropped.
    private val candidateRequestVersions = mutableMapOf<String, Long>()

    /**
     * Preselection runs before any load, so it is checked against the built-in tool keys only. The
     * config and candidate loads read each tool's card type from whatever state holds when they
     * start, which is the built-in value unless remote types have already been merged.
     */
    init {
        preselectTool(preSelectedTool)
        loadDeliverableTypes()
        loadGenerationConfigs()
        ALL_TOOLS.forEach { tool -> fetchCandidates(tool, refresh = false) }
    }

    /**
     * Null, blank or unknown names leave state unchanged. A known name becomes the only selected
     * tool, and any confirmed-prompt marks are cleared.
     */
    private fun preselectTool(tool: String?) {
        val normalizedTool = tool?.trim()?.takeIf { it.isNotEmpty() } ?: return
        _state.update { current ->
            if (normalizedTool in current.tools) {
                current.copy(
                    selectedTools = linkedSetOf(normalizedTool),
                    confirmedPromptTools = emptySet()
                )
            } else {
                current
            }
        }
    }

    /**
     * Returns whether the tool is selected after the toggle, and false for a tool not in
     * state.tools. Selecting resets the tool's suggestion index to 0. Deselecting clears its
     * confirmed-prompt mark but keeps its prompt text and candidate choice. For example, with
     * {PPT} selected, toggling 信息图 gives {PPT, 信息图}, sets index 0 for 信息图 and returns true.
     */
    fun toggleTool(tool: String): Boolean {
        // Written inside the update lambda. MutableStateFlow.update may rerun that lambda on
        // contention, and the value from the run that commits is the one returned.
        var selected = false
        _state.update { current ->
            if (tool !in current.tools) {
                current
            } else {
                val isSelected = tool in current.selectedTools
                val nextSelectedTools = if (isSelected) {
                    current.selectedTools - tool
                } else {
                    current.selectedTools + tool
                }
                selected = tool in nextSelectedTools
                current.copy(
                    promptIndexes = if (isSelected) {
                        current.promptIndexes
                    } else {
                        current.promptIndexes + (tool to 0)
                    },
                    selectedTools = nextSelectedTools,
                    confirmedPromptTools = if (isSelected) {
                        current.confirmedPromptTools - tool
                    } else {
                        current.confirmedPromptTools
                    }
                )
            }
        }
        return selected
    }

    /**
     * Ignores blank ids, unknown tools and ids not found in the tool's loaded batch.
     * GenerateToolCandidateSelectionPolicy.toggle decides the new choice. A null result removes
     * the tool's candidate but leaves the tool selected, and a non-null result stores it and also
     * selects the tool.
     */
    fun selectCandidate(tool: String, assetRefId: String) {
        val normalizedRefId = assetRefId.trim().takeIf { it.isNotEmpty() } ?: return
        _state.update { current ->
            if (tool !in current.tools) {
                return@update current
            }
            val items = current.candidateBatches[tool]?.items.orEmpty()
            if (items.none { it.assetRefId == normalizedRefId }) {
                return@update current
            }
            val nextSelectedRefId = GenerateToolCandidateSelectionPolicy.toggle(
                currentRefId = current.selectedCandidateRefIds[tool],
                clickedRefId = normalizedRefId
            )
            val nextSelectedTools = if (nextSelectedRefId == null) {
                current.selectedTools
            } else {
                current.selectedTools + tool
            }
            current.copy(
                selectedCandidateRefIds = if (nextSelectedRefId == null) {
                    current.selectedCandidateRefIds - tool
                } else {
                    current.selectedCandidateRefIds + (tool to nextSelectedRefId)
                },
                selectedTools = nextSelectedTools
            )
        }
    }

    /**
     * Unlike selectCandidate there is no toggling: a valid id is always stored, and the tool is
     * always added to the selection.
     */
    fun useCandidate(tool: String, assetRefId: String) {
        val normalizedRefId = assetRefId.trim().takeIf { it.isNotEmpty() } ?: return
        _state.update { current ->
            if (tool !in current.tools) {
                return@update current
            }
            val items = current.candidateBatches[tool]?.items.orEmpty()
            if (items.none { it.assetRefId == normalizedRefId }) {
                return@update current
            }
            current.copy(
                selectedCandidateRefIds = current.selectedCandidateRefIds + (tool to normalizedRefId),
                selectedTools = current.selectedTools + tool
            )
        }
    }

    /**
     * Uses the refresh endpoint; applyCandidateBatch then drops the tool's previous candidate
     * choice.
     */
    fun refreshCandidates(tool: String) {
        fetchCandidates(tool, refresh = true)
    }

    /**
     * Steps to the next suggestion and returns its text, or returns "" with state unchanged when
     * there are none. Server suggestions from the generation config win over the tool's
     * visiblePrompts, and blank entries are skipped. For example, index 2 of 3 suggestions moves
     * to (2 + 1) % 3 = 0.
     */
    fun nextPrompt(tool: String): String {
        var displayed = ""
        _state.update { current ->
            val suggestions = (
                current.promptSuggestions[tool]
                    ?.takeIf { it.isNotEmpty() }
                    ?: current.tools[tool]?.visiblePrompts
                )
                .orEmpty()
                .filter { it.isNotBlank() }
            if (suggestions.isEmpty()) {
                current
            } else {
                val nextIndex = ((current.promptIndexes[tool] ?: 0) + 1) % suggestions.size
                displayed = suggestions[nextIndex]
                current.copy(promptIndexes = current.promptIndexes + (tool to nextIndex))
            }
        }
        return displayed
    }

    /**
     * Stores the trimmed text even when empty, and marks the tool confirmed. The tool is not
     * checked against state.tools or the selection.
     */
    fun confirmPrompt(tool: String, text: String) {
        _state.update {
            it.copy(
                prompts = it.prompts + (tool to text.trim()),
                confirmedPromptTools = it.confirmedPromptTools + tool
            )
        }
    }

    /**
     * Pure read of the current snapshot. The confirmed prompt wins. If it is blank, the suggestion
     * at the current index is used, then the tool's first visible prompt, then
     * EMPTY_PROMPT_PLACEHOLDER. The config prefix is then combined in by
     * GeneratePromptPlaceholderFormatter.
     */
    fun displayedPrompt(tool: String): String {
        val current = _state.value
        val explicitPrompt = current.prompts[tool].orEmpty().trim()
        val suggestedPrompt = if (explicitPrompt.isBlank()) {
            val suggestions = current.promptSuggestions[tool]
                ?.takeIf { it.isNotEmpty() }
                ?: current.tools[tool]?.visiblePrompts.orEmpty()
            // getOrNull turns an out-of-range index into null, so a shorter suggestion list falls
            // back to the first visible prompt instead of throwing.
            suggestions.getOrNull(current.promptIndexes[tool] ?: 0).orEmpty().trim()
                .ifBlank { current.tools[tool]?.visiblePrompts?.firstOrNull().orEmpty() }
        } else {
            explicitPrompt
        }
        return GeneratePromptPlaceholderFormatter.displayPrompt(
            prompt = suggestedPrompt.ifBlank { EMPTY_PROMPT_PLACEHOLDER },
            prefix = current.promptPrefixes[tool].orEmpty()
        )
    }

    fun selectInformationDensity(tool: String, id: String) {
        selectOption(tool, id, informationDensity = true)
    }

    fun selectAspectRatio(tool: String, id: String) {
        selectOption(tool, id, informationDensity = false)
    }

    /**
     * Stores the trimmed id only if the tool's option list of the chosen kind contains it.
     * Otherwise, and for blank ids, state stays the same.
     */
    private fun selectOption(tool: String, id: String, informationDensity: Boolean) {
        val normalizedId = id.trim().takeIf { it.isNotEmpty() } ?: return
        _state.update { current ->
            val options = if (informationDensity) {
                current.tools[tool]?.informationDensityOptions.orEmpty()
            } else {
                current.tools[tool]?.aspectRatioOptions.orEmpty()
            }
            if (options.none { it.id == normalizedId }) {
                current
            } else if (informationDensity) {
                current.copy(
                    selectedInformationDensityIds = current.selectedInformationDensityIds + (tool to normalizedId)
                )
            } else {
                current.copy(
                    selectedAspectRatioIds = current.selectedAspectRatioIds + (tool to normalizedId)
                )
            }
        }
    }

    /**
     * Clears the one-shot success flag after the UI has acted on it, so the success is not handled
     * again.
     */
    fun consumeFinished() {
        _state.update { it.copy(finishedSuccess = false) }
    }

    /**
     * Clears the one-shot error after it has been shown.
     */
    fun consumeErrorMessage() {
        _state.update { it.copy(errorMessage = null) }
    }

    /**
     * A reply counts as success when code is "10000" or success is true. A non-empty mapped list
     * is merged, and the merge itself clears loadingDefaults. The early return skips the line
     * below for that case.
     */
    private fun loadDeliverableTypes() {
        viewModelScope.launch {
            try {
                val response = deliverablesApi.deliverableTypes()
                if (response.code == "10000" || response.success == true) {
                    val remoteTools = response.entity.orEmpty().mapNotNull { it.toGenerateToolType() }
                    if (remoteTools.isNotEmpty()) {
                        mergeRemoteToolTypes(remoteTools)
                        return@launch
                    }
                }
            } catch (err: Exception) {
                // Keep the default tool types.
            }
            // Reached on failure, on an empty list or on a rejected reply. Built-in types stay,
            // but loadingDefaults must still drop, because submitGenerateTasks refuses to run
            // while it is true.
            _state.update { it.copy(loadingDefaults = false) }
        }
    }

    /**
     * Remote types replace built-in ones by tool key, and tools missing from the reply keep their
     * built-in type. The selected information density and aspect ratio ids are re-resolved against
     * the new option lists. Confirmed-prompt marks survive only for tools that are still selected.
     */
    private fun mergeRemoteToolTypes(remoteTools: List<GenerateToolType>) {
        _state.update { current ->
            val nextTools = current.tools + remoteTools.associateBy { it.tool }
            val nextSelectedTools = current.selectedTools.filterTo(mutableSetOf()) { it in nextTools }
            val nextInformationDensityIds = current.selectedInformationDensityIds.toMutableMap()
            val nextAspectRatioIds = current.selectedAspectRatioIds.toMutableMap()
            // The let block returns Unit, so remove runs only when resolve yields null, which
            // drops a choice the new options no longer allow.
            nextTools.forEach { (tool, type) ->
                resolveOptionId(
                    selectedId = nextInformationDensityIds[tool],
                    options = type.informationDensityOptions
                )?.let { nextInformationDensityIds[tool] = it }
                    ?: nextInformationDensityIds.remove(tool)
                resolveOptionId(
                    selectedId = nextAspectRatioIds[tool],
                    options = type.aspectRatioOptions
                )?.let { nextAspectRatioIds[tool] = it }
                    ?: nextAspectRatioIds.remove(tool)
            }
            current.copy(
                loadingDefaults = false,
                tools = nextTools,
                promptIndexes = ALL_TOOLS.associateWith { tool -> current.promptIndexes[tool] ?: 0 },
                selectedTools = nextSelectedTools,
                confirmedPromptTools = current.confirmedPromptTools
                    .filterTo(mutableSetOf()) { it in nextTools && it in nextSelectedTools },
                selectedInformationDensityIds = nextInformationDensityIds,
                selectedAspectRatioIds = nextAspectRatioIds
            )
        }
    }

    /**
     * Skipped entirely for a blank record id. Each tool gets its own coroutine, and any failure,
     * whether a thrown call, a rejected reply or an empty payload, is silently ignored, so that
     * tool keeps its visiblePrompts.
     */
    private fun loadGenerationConfigs() {
        val recordId = recordId.trim()
        if (recordId.isBlank()) return
        ALL_TOOLS.forEach { tool ->
            viewModelScope.launch {
                // Tools without a card type in state are not requested.
                val cardType = _state.value.tools[tool]?.cardType ?: return@launch
                val response = runCatching {
                    deliverablesApi.deliverableGenerationConfig(recordId, cardType)
                }.getOrNull() ?: return@launch
                if (response.code != "10000" && response.success != true) {
                    return@launch
                }
                // The config is taken from entity first, then from data.
                val config = response.entity ?: response.data ?: return@launch
                applyGenerationConfig(tool, config)
            }
        }
    }

    /**
     * The prefix is always stored, even when empty. Suggestions are stored only when exactly three
     * non-blank entries remain after trimming; for example, four entries are ignored and the
     * tool's visiblePrompts stay in use. The suggestion index is reset to 0 in both cases.
     */
    private fun applyGenerationConfig(
        tool: String,
        config: DeliverableGenerationConfigDto
    ) {
        val prefix = config.prefix?.trim().orEmpty()
        val suggestions = config.promptSuggestions
            .orEmpty()
            .map(String::trim)
            .filter(String::isNotBlank)
        _state.update { current ->
            current.copy(
                promptPrefixes = current.promptPrefixes + (tool to prefix),
                promptSuggestions = if (suggestions.size == 3) {
                    current.promptSuggestions + (tool to suggestions)
                } else {
                    current.promptSuggestions
                },
                promptIndexes = current.promptIndexes + (tool to 0)
            )
        }
    }

    /**
     * A null option list is treated as empty before it is passed to
     * GenerateToolOptionSelectionPolicy.resolve.
     */
    private fun resolveOptionId(
        selectedId: String?,
        options: List<GenerateToolOption>?
    ): String? = GenerateToolOptionSelectionPolicy.resolve(selectedId, options.orEmpty())

    /**
     * The tool is found from the card type through CARD_TYPE_TO_TOOL, or else from a title that
     * exactly equals a tool name. Any other entry maps to null and is dropped. For example,
     * cardType "report_image" maps to 信息图 and keeps "report_image" as its card type, so later
     * requests for that tool use it. Blank text fields and an empty prompt list fall back to that
     * tool's built-in values, but option lists come only from the reply.
     */
    private fun DeliverableTypeItemDto.toGenerateToolType(): GenerateToolType? {
        val cardType = cardType?.trim().orEmpty()
        val tool = CARD_TYPE_TO_TOOL[cardType] ?: title?.trim()?.takeIf { it in ALL_TOOLS } ?: return null
        if (tool !in ALL_TOOLS) return null
        // Cannot fail, because the tool is in ALL_TOOLS and defaultToolTypes has an entry for each
        // of them.
        val defaults = defaultToolTypes().first { it.tool == tool }
        return GenerateToolType(
            tool = tool,
            cardType = cardType.ifBlank { defaults.cardType },
            title = title?.trim()?.takeIf { it.isNotBlank() } ?: defaults.title,
            subtitle = subtitle?.trim()?.takeIf { it.isNotBlank() } ?: defaults.subtitle,
            templateText = templateText?.trim()?.takeIf { it.isNotBlank() } ?: defaults.templateText,
            themeColor = themeColor?.trim()?.takeIf { it.isNotBlank() } ?: defaults.themeColor,
            iconType = iconType?.trim()?.takeIf { it.isNotBlank() } ?: defaults.iconType,
            visiblePrompts = visiblePrompts.orEmpty()
                .map(String::trim)
                .filter(String::isNotEmpty)
                .ifEmpty { defaults.visiblePrompts },
            informationDensityOptions = informationDensityOptions.orEmpty()
                .mapNotNull { it.toGenerateToolOption() },
            aspectRatioOptions = aspectRatioOptions.orEmpty()
                .mapNotNull { it.toGenerateToolOption() }
        )
    }

    /**
     * Options with a blank or missing id are dropped. A missing defaultSelected counts as false.
     */
    private fun DeliverableGenerationOptionItemDto.toGenerateToolOption(): GenerateToolOption? {
        val optionId = id?.trim().orEmpty()
        if (optionId.isBlank()) return null
        return GenerateToolOption(
            id = optionId,
            title = title?.trim().orEmpty(),
            description = description?.trim().orEmpty(),
            defaultSelected = defaultSelected == true
        )
    }

    /**
     * Card type comes from state, then from CARD_TYPE_MAP, and an unknown tool is skipped. The
     * per-tool version is bumped before launching. For example, an initial load gets version 1 and
     * a later refresh gets version 2, so if the version-1 reply arrives afterwards, its checks
     * fail and it changes nothing.
     */
    private fun fetchCandidates(tool: String, refresh: Boolean) {
        val cardType = _state.value.tools[tool]?.cardType ?: CARD_TYPE_MAP[tool] ?: return
        val requestVersion = (candidateRequestVersions[tool] ?: 0L) + 1L
        candidateRequestVersions[tool] = requestVersion
        // The cancelled job's finally block sees a newer version and leaves the loading flags for
        // the new job to clear.
        candidateJobs[tool]?.cancel()
        val job = viewModelScope.launch {
            // The initial-load and refresh spinners are tracked in separate sets.
            _state.update { current ->
                if (refresh) {
                    current.copy(refreshingCandidates = current.refreshingCandidates + tool)
                } else {
                    current.copy(loadingCandidates = current.loadingCandidates + tool)
                }
            }
            try {
                val response = if (refresh) {
                    deliverablesApi.refreshDeliverableAssetCandidates(
                        DeliverableAssetCandidatesRequestDto(
                            recordId = recordId.trim(),
                            cardType = cardType
                        )
                    )
                } else {
                    deliverablesApi.deliverableAssetCandidates(
                        DeliverableAssetCandidatesRequestDto(
                            recordId = recordId.trim(),
                            cardType = cardType
                        )
                    )
                }
                // Drops the reply if another request for this tool started while this one was
                // waiting.
                if (candidateRequestVersions[tool] != requestVersion) {
                    return@launch
                }
                // A login-required reply sets loginRequired and shows no error. The finally block
                // still clears the spinner.
                if (response.requiresLogin()) {
                    val rid = safeRid(recordId)
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=deliverable_candidates_login_required recordId=$rid tool=$tool refresh=$refresh code=${response.code.orEmpty()}"
                    )
                    _state.update { it.copy(loginRequired = true) }
                    return@launch
                }
                // A rejected reply is thrown into the shared catch. Its message, or a fixed
                // fallback text, reaches only the log; the user sees the generic load-failed
                // string.
                if (!response.isBusinessSuccess()) {
                    throw IllegalStateException(response.resolvedMessage.ifBlank { "模板加载失败" })
                }
                if (candidateRequestVersions[tool] != requestVersion) {
                    return@launch
                }
                applyCandidateBatch(tool, response.payload().toUiBatch(), refresh)
            } catch (err: CancellationException) {
                throw err
            } catch (err: Exception) {
                // A failure from a superseded request is ignored.
                if (candidateRequestVersions[tool] != requestVersion) {
                    return@launch
                }
                val rid = safeRid(recordId)
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=deliverable_candidates_failed recordId=$rid tool=$tool refresh=$refresh message=${err.message.orEmpty()}"
                )
                _state.update {
                    it.copy(
                        errorMessage = getApplication<Application>().getString(
                            R.string.generate_tool_templates_load_failed
                        )
                    )
                }
            } finally {
                // Only the newest request for this tool may clear its flags. Otherwise an old
                // request finishing would hide the spinner of a request still running.
                if (candidateRequestVersions[tool] == requestVersion) {
                    clearLoading(tool)
                }
            }
        }
        candidateJobs[tool] = job
    }

    /**
     * Clears both sets, since this does not know which kind of load was running.
     */
    private fun clearLoading(tool: String) {
        _state.update {
            it.copy(
                loadingCandidates = it.loadingCandidates - tool,
                refreshingCandidates = it.refreshingCandidates - tool
            )
        }
    }

    /**
     * A refresh drops the tool's prior candidate choice. An initial load keeps the choice only if
     * the new batch still contains it. After an initial load with no choice, a candidate is chosen
     * automatically only when exactly one item is marked defaultSelected, and the tool is then
     * selected too. For example, two default items give no automatic pick. The batch always
     * replaces the previous one.
     */
    private fun applyCandidateBatch(tool: String, batch: GenerateToolCandidateBatch, refresh: Boolean) {
        _state.update { current ->
            val nextSelectedCandidates = (
                if (refresh) {
                    current.selectedCandidateRefIds - tool
                } else {
                    current.selectedCandidateRefIds
                }
                ).toMutableMap()
            val currentSelected = nextSelectedCandidates[tool]?.trim()
            if (!currentSelected.isNullOrBlank() && batch.items.any { it.assetRefId == currentSelected }) {
                nextSelectedCandidates[tool] = currentSelected
            } else {
                nextSelectedCandidates.remove(tool)
            }

            val nextSelectedTools = current.selectedTools.toMutableSet()
            if (!refresh && nextSelectedCandidates[tool].isNullOrBlank()) {
                val defaultCandidates = batch.items.filter { it.defaultSelected }
                if (defaultCandidates.size == 1) {
                    nextSelectedCandidates[tool] = defaultCandidates.single().assetRefId
                    nextSelectedTools += tool
                }
            }

            current.copy(
                candidateBatches = current.candidateBatches + (tool to batch),
                selectedCandidateRefIds = nextSelectedCandidates,
                selectedTools = nextSelectedTools
            )
        }
    }

    /**
     * Only readyItems() become UI candidates. A missing canRefresh counts as false.
     */
    private fun DeliverableAssetCandidateBatchDto.toUiBatch(): GenerateToolCandidateBatch {
        return GenerateToolCandidateBatch(
            status = status.orEmpty(),
            cardType = cardType.orEmpty(),
            canRefresh = canRefresh == true,
            items = readyItems().map { it.toUiCandidate() }
        )
    }

    /**
     * A missing asset ref id becomes an empty string, and a blank image URL becomes null.
     */
    private fun DeliverableAssetCandidateItemDto.toUiCandidate(): GenerateToolCandidateItem {
        return GenerateToolCandidateItem(
            assetRefId = assetRefId.orEmpty().trim(),
            title = title,
            imageUrl = imageUrl?.trim()?.takeIf { it.isNotEmpty() },
            previewImageUrls = previewImageUrls,
            tags = tags,
            rank = rank,
            defaultSelected = defaultSelected == true
        )
    }

    /**
     * Returns false, without a request, while a submit is running, while tool types are still
     * loading, or when nothing can be submitted; the last case also sets an error. Returns true
     * once the request is launched, not when it succeeds. The outcome later arrives through
     * finishedSuccess or errorMessage.
     */
    fun submitGenerateTasks(): Boolean {
        val snapshot = _state.value
        if (snapshot.submitting || snapshot.loadingDefaults) return false
        // Requests follow ALL_TOOLS order, not the order in which tools were selected.
        val selected = ALL_TOOLS.filter { it in snapshot.selectedTools }
        if (selected.isEmpty()) {
            _state.update { it.copy(errorMessage = getApplication<Application>().getString(R.string.generate_tool_pick_one)) }
            return false
        }

        // One trace id shared by every request in this batch.
        val traceId = MeetingTrace.traceIdForRecord(recordId)

        // A tool with no resolvable card type is skipped. The prompt may be empty. The candidate
        // chosen by GenerateToolCandidateSelectionPolicy goes into the reference-style field for
        // 信息图 and into the presentation-template field for PPT. Density and aspect ratio ids are
        // sent only if the user or the merge set them.
        val requests = selected.mapNotNull { tool ->
            val cardType = snapshot.tools[tool]?.cardType ?: CARD_TYPE_MAP[tool]
            if (cardType == null) return@mapNotNull null
            val prompt = snapshot.prompts[tool].orEmpty().trim()
            val candidates = snapshot.candidateBatches[tool]?.items.orEmpty()
            val recommendedCandidate = GenerateToolCandidateSelectionPolicy.selectedRefIdForSubmit(
                selectedRefId = snapshot.selectedCandidateRefIds[tool],
                candidates = candidates
            )
            DeliverablesCreateRequest(
                recordId = recordId.trim(),
                cardType = cardType,
                userPrompt = prompt,
                traceId = traceId,
                selectedReferenceStyleId = if (tool == "信息图") recommendedCandidate else null,
                selectedPresentationTemplateId = if (tool == "PPT") recommendedCandidate else null,
                selectedInformationDensityId = snapshot.selectedInformationDensityIds[tool],
                selectedAspectRatioId = snapshot.selectedAspectRatioIds[tool]
            )
        }.toTypedArray()
        // Reached only when every selected tool lacked a card type.
        if (requests.isEmpty()) {
            _state.update { it.copy(errorMessage = getApplication<Application>().getString(R.string.generate_tool_pick_one)) }
            return false
        }

        // Report product generation initiated with selected product types
        BeanAnalytics.track(
            "product_generate_submit",
            mapOf(
                "record_id" to recordId.trim(),
                "product_count" to requests.size,
                "product_types" to requests.joinToString("|") { it.cardType },
                "source" to "select_generate_tool"
            )
        )
        // One click event per request, all under the shared trace id, logged before the network
        // call.
        requests.forEach { req ->
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventName = "deliverable_click_generate",
                    traceId = traceId,
                    recordId = recordId.trim(),
                    triggerSource = "MANUAL_DELIVERABLE",
                    sourceType = "ANDROID_MANUAL",
                    cardType = req.cardType,
                    stage = "CLIENT",
                    status = "STARTED",
                    attrs = mapOf(
                        "entry" to "select_generate_tool",
                        "button_title" to "submit_generate",
                        "selected_reference_style_id" to req.selectedReferenceStyleId.orEmpty(),
                        "selected_presentation_template_id" to req.selectedPresentationTemplateId.orEmpty(),
                        "selected_information_density_id" to req.selectedInformationDensityId.orEmpty(),
                        "selected_aspect_ratio_id" to req.selectedAspectRatioId.orEmpty()
                    )
                )
            )
        }

        // Setting submitting here makes a repeated call return false at the first check until the
        // finally block below clears it.
        _state.update { it.copy(submitting = true, finishedSuccess = false, errorMessage = null) }
        // All requests go in one createDeliverables call. Both a rejected reply and a thrown error
        // log one failure trace event per request. Latency is clamped at 0 in case the wall clock
        // moves backwards.
        viewModelScope.launch {
            val startedAtMs = System.currentTimeMillis()
            try {
                val rid = safeRid(recordId)
                RecordingDiagnosticLogger.i(TAG, "event=deliverables_submit_start recordId=$rid count=${requests.size} cardTypes=${requests.joinToString("|") { it.cardType }}")
                val response = deliverablesApi.createDeliverables(requests)
                if (!response.isBusinessSuccess()) {
                    val rid = safeRid(recordId)
                    RecordingDiagnosticLogger.w(TAG, "event=deliverables_submit_rejected recordId=$rid count=${requests.size} code=${response.code.orEmpty()} success=${response.success} msg=${response.msg.orEmpty()}")
                    requests.forEach { req ->
                        MeetingTrace.track(
                            MeetingTraceEvent(
                                eventName = "deliverable_request_failed",
                                traceId = traceId,
                                recordId = recordId.trim(),
                                triggerSource = "MANUAL_DELIVERABLE",
                                sourceType = "ANDROID_MANUAL",
                                cardType = req.cardType,
                                stage = "DELIVERABLE",
                                status = "FAILED",
                                errorCode = response.code?.takeIf { it.isNotBlank() } ?: "DELIVERABLE_REJECTED",
                                errorMessage = response.msg.orEmpty(),
                                attrs = mapOf(
                                    "request_latency_ms" to (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L)
                                )
                            )
                        )
                    }
                    _state.update {
                        it.copy(
                            errorMessage = response.failureMessage(
                                getApplication<Application>().getString(R.string.generate_tool_submit_failed)
                            )
                        )
                    }
                } else {
                    val rid = safeRid(recordId)
                    RecordingDiagnosticLogger.i(TAG, "event=deliverables_submit_success recordId=$rid count=${requests.size} code=${response.code.orEmpty()} success=${response.success}")
                    requests.forEach { req ->
                        MeetingTrace.track(
                            MeetingTraceEvent(
                                eventName = "deliverable_request_succeeded",
                                traceId = traceId,
                                recordId = recordId.trim(),
                                triggerSource = "MANUAL_DELIVERABLE",
                                sourceType = "ANDROID_MANUAL",
                                cardType = req.cardType,
                                stage = "DELIVERABLE",
                                status = "ACCEPTED",
                                attrs = mapOf(
                                    "request_latency_ms" to (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L)
                                )
                            )
                        )
                    }
                    // The UI must call consumeFinished after handling this, or the success will be
                    // seen again.
                    _state.update { it.copy(finishedSuccess = true) }
                }
            } catch (err: CancellationException) {
                throw err
            } catch (err: Exception) {
                requests.forEach { req ->
                    MeetingTrace.track(
                        MeetingTraceEvent(
                            eventName = "deliverable_request_failed",
                            traceId = traceId,
                            recordId = recordId.trim(),
                            triggerSource = "MANUAL_DELIVERABLE",
                            sourceType = "ANDROID_MANUAL",
                            cardType = req.cardType,
                            stage = "DELIVERABLE",
                            status = "FAILED",
                            errorCode = err.javaClass.simpleName,
                            errorMessage = err.message.orEmpty(),
                            attrs = mapOf(
                                "request_latency_ms" to (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L)
                            )
                        )
                    )
                }
                val rid = safeRid(recordId)
                RecordingDiagnosticLogger.e(TAG, "event=deliverables_submit_exception recordId=$rid message=${err.message.orEmpty()}", err)
                _state.update {
                    it.copy(
                        errorMessage = getApplication<Application>().getString(R.string.generate_tool_submit_failed)
                    )
                }
            } finally {
                // Runs on success, on failure and on cancellation, so the submit button cannot
                // stay locked.
                _state.update { it.copy(submitting = false) }
            }
        }
        return true
    }

    /** Shortens a record id for diagnostic logs: last 8 characters, or "-" when blank. */
    private fun safeRid(rid: String): String = rid.trim().takeLast(8).ifBlank { "-" }

    /**
     * Passes the constructor arguments through, because this view model needs a record id and an
     * API service that the default factory cannot supply.
     */
    class Factory(
        private val application: Application,
        private val deliverablesApi: DeliverablesApiService,
        private val recordId: String,
        private val preSelectedTool: String?
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any other requested class fails with IllegalArgumentException.
            if (modelClass.isAssignableFrom(SelectGenerateToolViewModel::class.java)) {
                return SelectGenerateToolViewModel(application, deliverablesApi, recordId, preSelectedTool) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    companion object {
        private const val TAG = "SelectGenerateTool"
        const val EMPTY_PROMPT_PLACEHOLDER = "告诉我你的谈话背景或关注方向..."
        /**
         * Tool keys used across all state maps. Their order sets the order of the start-up loads
         * and of submitted requests, and remote titles must equal one of them exactly to be
         * matched.
         */
        val ALL_TOOLS = listOf("PPT", "信息图")
        /**
         * Fallback card type per tool, used when state has no card type for it.
         */
        private val CARD_TYPE_MAP = mapOf("信息图" to "infographic", "PPT" to "report_pptx")
        /**
         * Maps remote card types to tools. Both infographic and report_image map to 信息图.
         */
        private val CARD_TYPE_TO_TOOL = mapOf(
            "infographic" to "信息图",
            "report_image" to "信息图",
            "report_pptx" to "PPT"
        )

        /**
         * Built-in suggestion texts for PPT, used as its visiblePrompts until the server sends a
         * replacement.
         */
        private val DEFAULT_PPT_PROMPTS = listOf(
            "帮我梳理汇报主线，讲清背景、核心结论、依据、风险和后续动作。",
            "帮我按照总结的形式生成这份ppt，加上更多可视化图片",
            "帮我整理口头汇报文案，让听众快速理解现状、问题和下一步。",
            "帮我做决策汇报重点内容，突出问题、方案、利弊、建议和待确认项。"
        )

        /**
         * Built-in suggestion texts for 信息图, used the same way.
         */
        private val DEFAULT_INFO_PROMPTS = listOf(
            "帮我提炼成一张信息图，突出主题、结论和行动，适合快速浏览分享。",
            "帮我整理成对外分享图，讲清问题、事实、结论和建议，让别人一眼看懂。",
            "帮我压缩成高密度信息图，保留重点数据、原话、分歧、风险和动作。"
        )

        /**
         * An empty prompt for each tool means no prompt is confirmed yet, so displayedPrompt falls
         * back to suggestions.
         */
        fun defaultPrompts(): Map<String, String> {
            return ALL_TOOLS.associateWith { "" }
        }

        /**
         * Built-in types that are shown before and without remote data. mergeRemoteToolTypes and
         * toGenerateToolType also use them to fill in blank remote fields.
         */
        fun defaultToolTypes(): List<GenerateToolType> {
            return listOf(
                GenerateToolType("PPT", "report_pptx", "PPT", "845 个精美 PPT 模板", "845 个精美 PPT 模板", "#B642D0", "ppt", DEFAULT_PPT_PROMPTS),
                GenerateToolType("信息图", "infographic", "信息图", "2800 个行业信息图资料", "2800 个行业信息图资料", "#0088FF", "infographic", DEFAULT_INFO_PROMPTS)
            )
        }
    }
}

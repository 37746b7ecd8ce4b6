/*
 * Draws a typewriter-style loading placeholder into a LinearLayout, where the caller passes in the
 * elapsed time on every call and no state is kept between calls. Loading copy, or a built-in
 * default chosen by loading type, becomes sections of Append, Delete and Pause steps. timingFor
 * turns those sections and an optional remaining time into per-step durations. frameAt then finds
 * which section and which characters are visible at the elapsed time. The renderer builds four
 * child views once, tags the container, and afterwards only updates their text. The duration,
 * completion and revealed-count helpers use the same section and timing path, so callers can
 * schedule ticks that match what is drawn.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bean.client.recording.domain.RecordingLoadingCopy
import com.bean.client.recording.domain.RecordingLoadingSection
import com.bean.client.recording.domain.RecordingLoadingTypingAction
import java.util.Locale

internal object RecordingDetailStreamingPlaceholderRenderer {
    /**
     * Default time per Append or Delete step when no positive remaining time is given; in that
     * case every edit step runs at exactly this rate, since 45 lies inside the step clamp.
     */
    const val CHAR_INTERVAL_MS = 45L

    /**
     * Marks a container whose children were built here, so later renders reuse the views instead
     * of rebuilding them.
     */
    private const val PLACEHOLDER_TAG = "recording_loading_placeholder_v2"
    private const val TEXT_COLOR = 0xFF121212.toInt()
    private const val MUTED_TEXT_COLOR = 0x80121212.toInt()
    private const val DEFAULT_HIGHLIGHT_COLOR = 0xFF0088FF.toInt()
    private const val LOADING_TYPE_TRANSCRIPTION = "TRANSCRIPTION"
    private const val LOADING_TYPE_ANALYSIS_SUMMARY = "ANALYSIS_SUMMARY"
    private const val LOADING_TYPE_DELIVERABLE_GENERATION = "DELIVERABLE_GENERATION"
    /**
     * Gap added after every section except the last, during which the finished section stays on
     * screen.
     */
    private const val SECTION_PAUSE_MS = 650L
    /**
     * Bounds for the per-step time derived from the remaining time, so very long or very short
     * budgets still type at a readable pace.
     */
    private const val MIN_STEP_MS = 22L
    private const val MAX_STEP_MS = 160L
    /**
     * Cap on delete steps, which otherwise run at 70% of the append step.
     */
    private const val MAX_DELETE_STEP_MS = 60L
    private const val DEFAULT_PAUSE_MS = 0L
    /**
     * Upper bound for a single Pause action; missing durations fall back to DEFAULT_PAUSE_MS,
     * which is zero.
     */
    private const val MAX_PAUSE_MS = 4000L
    private const val INTRO_TRANSCRIPTION =
        "我先把整段录音拆成可处理的声音片段，识别说话人、时间轴和专业词，尽量把原话准确还原出来，让你后面不用重听整段录音就能快速定位内容。"
    private const val INTRO_ANALYSIS_SUMMARY =
        "我会先同步展示转录处理过程，确认可用材料已经就位，再继续整理主题、角色、场景、风险和行动项。"
    private const val INTRO_DELIVERABLE_GENERATION =
        "我会基于分析结果继续编排结构、匹配模板、优化表达，并生成可查看、可分享的最终页面。"
    private const val DELIVERABLE_GENERATION_TITLE = "结构编排"
    private const val DELIVERABLE_GENERATION_BODY =
        "<font color=\"#028BEA\">我正在安排内容顺序：先讲结论，再做证据、行动和风险、保证你一眼能看懂。</font> 不同产物会有不同排序——PPT 要有故事，信息图要一屏看懂，PDP 要完整脉络。结构先定好，后面模板和渲染才不会变成素材堆叠。"

    /**
     * durationLabel is not read; the result is always for the default transcription copy at the
     * default interval.
     */
    fun revealedCharCount(elapsedMs: Long, durationLabel: String): Int {
        return revealedFallbackCharCount(elapsedMs, LOADING_TYPE_TRANSCRIPTION)
    }

    /**
     * The count is the size of the visible list, so characters removed by Delete steps are not
     * counted; it can shrink over time.
     */
    fun revealedCharCount(elapsedMs: Long, loading: RecordingLoadingCopy): Int {
        return revealedStepCount(elapsedMs, renderingSections(loading).ifEmpty { fallbackSections(loading.type) }, loading.leftTime)
    }

    fun revealedFallbackCharCount(elapsedMs: Long, type: String): Int {
        return revealedStepCount(elapsedMs, fallbackSections(type), null)
    }

    /**
     * durationLabel is not read; the result comes from the transcription default copy.
     */
    fun typingDurationMs(durationLabel: String): Long {
        return fallbackTypingDurationMs(LOADING_TYPE_TRANSCRIPTION)
    }

    fun typingDurationMs(loading: RecordingLoadingCopy): Long {
        return totalDurationMs(renderingSections(loading).ifEmpty { fallbackSections(loading.type) }, loading.leftTime)
    }

    fun fallbackTypingDurationMs(type: String): Long {
        return totalDurationMs(fallbackSections(type), null)
    }

    /**
     * Negative elapsed time counts as zero, so typing is never complete before start unless the
     * total is zero, which totalDurationMs prevents.
     */
    fun isTypingComplete(elapsedMs: Long, durationLabel: String): Boolean {
        return elapsedMs.coerceAtLeast(0L) >= typingDurationMs(durationLabel)
    }

    fun isTypingComplete(elapsedMs: Long, loading: RecordingLoadingCopy): Boolean {
        return elapsedMs.coerceAtLeast(0L) >= typingDurationMs(loading)
    }

    /**
     * durationLabel is not read; this draws the transcription default.
     */
    fun render(container: LinearLayout, elapsedMs: Long, durationLabel: String) {
        renderFallback(container, elapsedMs, LOADING_TYPE_TRANSCRIPTION)
    }

    fun renderFallback(container: LinearLayout, elapsedMs: Long, type: String) {
        renderSections(container, elapsedMs, fallbackSections(type), null, type)
    }

    /**
     * Uses the copy's leftTime to pace typing and its type to pick the intro line and any fallback
     * sections.
     */
    fun render(container: LinearLayout, elapsedMs: Long, loading: RecordingLoadingCopy) {
        renderSections(container, elapsedMs, renderingSections(loading), loading.leftTime, loading.type)
    }

    /**
     * Builds a key from the owner, type, indices and every visible section's title, rich-text hash
     * and typing actions, so callers can compare two copies cheaply. Null fields become empty
     * strings or -1, which keeps the field positions stable. Long texts go in as hash codes rather
     * than full strings.
     */
    fun signature(loading: RecordingLoadingCopy, ownerKey: String): String {
        return buildString {
            append(ownerKey)
            append('|')
            append(loading.type.orEmpty())
            append('|')
            append(loading.startIndex ?: -1)
            append('|')
            append(loading.indexLength ?: -1)
            loading.visibleSections().forEach { section ->
                append('|')
                append(section.title.orEmpty())
                append('|')
                append(section.richText.orEmpty().hashCode())
                section.typingActions.orEmpty().forEach { action ->
                    append('|')
                    append(action.type.orEmpty())
                    append(':')
                    append(action.text.orEmpty().hashCode())
                    append(':')
                    append(action.count ?: -1)
                    append(':')
                    append(action.durationMs ?: -1L)
                }
            }
        }
    }

    private fun renderSections(
        container: LinearLayout,
        elapsedMs: Long,
        rawSections: List<RenderingSection>,
        leftTimeSeconds: Long?,
        type: String?
    ) {
        // An empty section list falls back to the default copy for this type, which frameAt needs
        // because it reads sections.last().
        val sections = rawSections.ifEmpty { fallbackSections(type) }
        val timing = timingFor(sections, leftTimeSeconds)
        val frame = frameAt(
            sections = sections,
            timing = timing,
            elapsedMs = elapsedMs
        )
        // Builds or checks the four views before the getters run, because the getters read
        // children by position.
        ensurePlaceholderViews(container)
        loadingIntro(container)?.text = introText(type)
        loadingTitle(container)?.text = frame.title
        loadingBody(container)?.text = styledText(frame.visibleText)
    }

    private fun revealedStepCount(
        elapsedMs: Long,
        rawSections: List<RenderingSection>,
        leftTimeSeconds: Long?
    ): Int {
        // Needed for the same reason as in renderSections; callers with a loading copy pass its
        // type's fallback themselves.
        val sections = rawSections.ifEmpty { fallbackSections(LOADING_TYPE_TRANSCRIPTION) }
        val timing = timingFor(sections, leftTimeSeconds)
        return frameAt(sections, timing, elapsedMs).visibleText.size
    }

    private fun totalDurationMs(
        rawSections: List<RenderingSection>,
        leftTimeSeconds: Long?
    ): Long {
        val sections = rawSections.ifEmpty { fallbackSections(LOADING_TYPE_TRANSCRIPTION) }
        val timing = timingFor(sections, leftTimeSeconds)
        // Adds each section's step time plus the pause between sections. For two sections of 10
        // appends at 45 ms this gives 450 + 650 + 450 = 1550 ms. The floor of one step keeps the
        // total above zero when every step is a zero-length pause.
        return sections
            .mapIndexed { index, section ->
                section.durationMs(timing) + if (index < sections.lastIndex) SECTION_PAUSE_MS else 0L
            }
            .sum()
            .coerceAtLeast(timing.stepMs)
    }

    private fun frameAt(
        sections: List<RenderingSection>,
        timing: RenderingTiming,
        elapsedMs: Long
    ): RenderingFrame {
        // Walks the sections, subtracting each one's slot (steps plus trailing pause) until the
        // remaining time falls inside a slot. Inside the slot the time is clamped to the section's
        // step time, so during the pause the section shows in full.
        var cursorMs = elapsedMs.coerceAtLeast(0L)
        sections.forEachIndexed { index, section ->
            val durationMs = section.durationMs(timing)
            val sectionDuration = durationMs + if (index < sections.lastIndex) SECTION_PAUSE_MS else 0L
            if (cursorMs < sectionDuration) {
                return RenderingFrame(
                    title = section.title,
                    visibleText = section.visibleTextAt(cursorMs.coerceAtMost(durationMs), timing)
                )
            }
            cursorMs -= sectionDuration
        }

        // When elapsed time is past every slot, the last section is shown with a time large enough
        // that all of its steps have run.
        val lastSection = sections.last()
        return RenderingFrame(
            title = lastSection.title,
            visibleText = lastSection.visibleTextAt(Long.MAX_VALUE / 4, timing)
        )
    }

    // Spreads the remaining time (or a default per-character interval) across all edit steps.
    private fun timingFor(
        sections: List<RenderingSection>,
        leftTimeSeconds: Long?
    ): RenderingTiming {
        // Pauses are not counted, so with pauses the real total runs longer than leftTime. The
        // floor of 1 avoids dividing by zero.
        val editSteps = sections.sumOf { it.editStepCount }.coerceAtLeast(1)
        val targetTotalMs = leftTimeSeconds
            ?.takeIf { it > 0L }
            ?.times(1000L)
            ?: (editSteps * CHAR_INTERVAL_MS)
        // Example: leftTime 10 s over 200 edit steps gives 50 ms per step and 35 ms per delete.
        // With 60 s over 100 steps, 600 ms is clamped to 160 ms and deletes to 60 ms. Without
        // leftTime, the result is 45 ms per step and 31 ms per delete.
        val stepMs = (targetTotalMs / editSteps).coerceIn(MIN_STEP_MS, MAX_STEP_MS)
        val deleteStepMs = (stepMs * 7 / 10).coerceAtLeast(1L).coerceAtMost(MAX_DELETE_STEP_MS)
        return RenderingTiming(stepMs = stepMs, deleteStepMs = deleteStepMs)
    }

    private data class RenderingFrame(
        val title: String,
        val visibleText: List<StyledChar>
    )

    private data class RenderingTiming(
        val stepMs: Long,
        val deleteStepMs: Long
    )

    private data class RenderingSection(
        val title: String,
        val steps: List<RenderStep>
    ) {
        /**
         * Counts only the steps whose time comes from the shared budget; Pause steps carry their
         * own fixed duration.
         */
        val editStepCount: Int = steps.count { step -> step is RenderStep.Append || step is RenderStep.Delete }
    }

    /**
     * One unit of the typing script: add one styled character, remove the last visible character,
     * or wait.
     */
    private sealed class RenderStep {
        data class Append(val char: StyledChar) : RenderStep()
        data object Delete : RenderStep()
        data class Pause(val durationMs: Long) : RenderStep()
    }

    /**
     * Replays the steps in order. A step takes effect only once its full duration has passed. For
     * example, at 45 ms per append and 100 ms elapsed, two characters show (90 ms) and the third
     * appears at 135 ms. A Delete on an empty list does nothing.
     */
    private fun RenderingSection.visibleTextAt(
        elapsedMs: Long,
        timing: RenderingTiming
    ): List<StyledChar> {
        var cursorMs = 0L
        val result = mutableListOf<StyledChar>()
        for (step in steps) {
            val durationMs = when (step) {
                is RenderStep.Append -> timing.stepMs
                RenderStep.Delete -> timing.deleteStepMs
                is RenderStep.Pause -> step.durationMs
            }
            if (elapsedMs - cursorMs < durationMs) {
                break
            }
            cursorMs += durationMs
            when (step) {
                is RenderStep.Append -> result += step.char
                RenderStep.Delete -> if (result.isNotEmpty()) result.removeAt(result.lastIndex)
                is RenderStep.Pause -> Unit
            }
        }
        return result
    }

    /**
     * Must use the same per-step durations as visibleTextAt, or frameAt's slots would not match
     * what gets typed.
     */
    private fun RenderingSection.durationMs(timing: RenderingTiming): Long {
        return steps.sumOf { step ->
            when (step) {
                is RenderStep.Append -> timing.stepMs
                RenderStep.Delete -> timing.deleteStepMs
                is RenderStep.Pause -> step.durationMs
            }
        }
    }

    /**
     * A blank or missing title is replaced with a fixed default. Sections that produce no steps
     * are dropped, so they never take a slot in the timeline.
     */
    private fun renderingSections(loading: RecordingLoadingCopy): List<RenderingSection> {
        return loading.visibleSections()
            .mapNotNull { section ->
                val title = section.title?.trim().orEmpty().ifEmpty { "处理中" }
                val steps = renderSteps(section)
                if (steps.isEmpty()) {
                    null
                } else {
                    RenderingSection(
                        title = title,
                        steps = steps
                    )
                }
            }
    }

    /**
     * Typing actions take priority. The rich text is typed as plain appends when there are no
     * actions, or when every action is unknown or yields no steps.
     */
    private fun renderSteps(section: RecordingLoadingSection): List<RenderStep> {
        val actions = section.typingActions.orEmpty()
        if (actions.isEmpty()) {
            return parseRichText(section.richText.orEmpty()).map(RenderStep::Append)
        }

        val mappedSteps = actions.flatMap { action -> action.toRenderSteps() }
        if (mappedSteps.isEmpty()) {
            return parseRichText(section.richText.orEmpty()).map(RenderStep::Append)
        }
        return mappedSteps
    }

    private fun RecordingLoadingTypingAction.toRenderSteps(): List<RenderStep> {
        // Action types are matched without regard to case or surrounding spaces. A negative or
        // missing delete count yields no steps. Unknown types are skipped.
        return when (type?.trim()?.lowercase(Locale.ROOT)) {
            "append" -> parseRichText(text.orEmpty()).map(RenderStep::Append)
            "delete" -> List((count ?: 0).coerceAtLeast(0)) { RenderStep.Delete }
            "pause" -> listOf(RenderStep.Pause((durationMs ?: DEFAULT_PAUSE_MS).coerceIn(0L, MAX_PAUSE_MS)))
            else -> emptyList()
        }
    }

    /**
     * Any type other than the two named ones, including null, gets the transcription copy.
     */
    private fun fallbackSections(type: String?): List<RenderingSection> {
        val loadingType = when (normalizedLoadingType(type)) {
            LOADING_TYPE_ANALYSIS_SUMMARY -> LOADING_TYPE_ANALYSIS_SUMMARY
            LOADING_TYPE_DELIVERABLE_GENERATION -> LOADING_TYPE_DELIVERABLE_GENERATION
            else -> LOADING_TYPE_TRANSCRIPTION
        }
        val title = fallbackTitle(loadingType)
        val body = fallbackBody(loadingType)
        return listOf(
            RenderingSection(
                title = title,
                steps = parseRichText(body).map(RenderStep::Append)
            )
        )
    }

    internal fun fallbackTitle(type: String): String {
        return when (normalizedLoadingType(type)) {
            LOADING_TYPE_ANALYSIS_SUMMARY -> "重点提炼"
            LOADING_TYPE_DELIVERABLE_GENERATION -> DELIVERABLE_GENERATION_TITLE
            else -> "语音转写"
        }
    }

    internal fun fallbackBody(type: String): String {
        return when (normalizedLoadingType(type)) {
            LOADING_TYPE_ANALYSIS_SUMMARY -> "正在整理主题、结论、风险和行动项，请稍后查看分析总结。"
            LOADING_TYPE_DELIVERABLE_GENERATION -> DELIVERABLE_GENERATION_BODY
            else -> "正在把录音内容转成文字，请稍后查看原文。"
        }
    }

    /**
     * Flattens a small HTML subset into characters, each carrying its colour. A <br> tag becomes a
     * newline. A <font> tag pushes its colour, or the default highlight if the colour is missing
     * or unparsable. A closing font tag pops, but never the base null entry. Other tags are
     * dropped, and the listed entities are decoded. For example, a<font color="#028BEA">b</font>c
     * gives a uncoloured, b highlighted and c uncoloured.
     */
    private fun parseRichText(raw: String): List<StyledChar> {
        if (raw.isEmpty()) return emptyList()
        val result = mutableListOf<StyledChar>()
        val colors = ArrayDeque<Int?>()
        colors.addLast(null)
        var index = 0

        fun appendChar(char: Char) {
            result.add(StyledChar(char = char, color = colors.lastOrNull()))
        }

        while (index < raw.length) {
            if (raw.startsWith("<br", index, ignoreCase = true)) {
                val end = raw.indexOf('>', index)
                if (end >= 0) {
                    appendChar('\n')
                    index = end + 1
                    continue
                }
            }

            if (raw.startsWith("<font", index, ignoreCase = true)) {
                val end = raw.indexOf('>', index)
                if (end >= 0) {
                    val tag = raw.substring(index, end + 1)
                    colors.addLast(extractFontColor(tag) ?: DEFAULT_HIGHLIGHT_COLOR)
                    index = end + 1
                    continue
                }
            }

            if (raw.startsWith("</font", index, ignoreCase = true)) {
                val end = raw.indexOf('>', index)
                if (end >= 0) {
                    if (colors.size > 1) {
                        colors.removeLast()
                    }
                    index = end + 1
                    continue
                }
            }

            val tagEnd = raw.indexOf('>', index)
            // A '<' with no later '>' falls through and is kept as a literal character.
            if (raw[index] == '<' && tagEnd >= 0) {
                index = tagEnd + 1
                continue
            }

            if (raw[index] == '&') {
                val entity = decodedEntity(raw, index)
                if (entity != null) {
                    appendChar(entity.first)
                    index = entity.second
                    continue
                }
            }

            appendChar(raw[index])
            index++
        }

        return result
    }

    /**
     * Matches from '&' up to the next ';' against a fixed set. Anything else returns null, and the
     * '&' is then kept literally. For "&amp;x" at 0 the result is '&' with the next index 5.
     */
    private fun decodedEntity(raw: String, start: Int): Pair<Char, Int>? {
        val end = raw.indexOf(';', start).takeIf { it > start } ?: return null
        val value = when (raw.substring(start, end + 1)) {
            "&nbsp;" -> ' '
            "&lt;" -> '<'
            "&gt;" -> '>'
            "&amp;" -> '&'
            "&quot;" -> '"'
            "&apos;", "&#39;" -> '\''
            else -> null
        } ?: return null
        return value to end + 1
    }

    /**
     * Reads the value after color=, up to the matching quote if quoted, or else up to a space, a
     * '>' or the end. For example, color='red' yields "red". Color.parseColor throws on unknown
     * values, and runCatching turns that into null.
     */
    private fun extractFontColor(tag: String): Int? {
        val attrIndex = tag.indexOf("color=", ignoreCase = true)
        if (attrIndex < 0) return null
        var valueStart = attrIndex + "color=".length
        val quote = tag.getOrNull(valueStart)
        if (quote == '"' || quote == '\'') {
            valueStart++
        }
        val valueEnd = when (quote) {
            '"', '\'' -> tag.indexOf(quote!!, startIndex = valueStart).takeIf { it > valueStart } ?: tag.length
            else -> {
                val spaceEnd = tag.indexOf(' ', valueStart).takeIf { it > valueStart }
                val tagEnd = tag.indexOf('>', valueStart).takeIf { it > valueStart }
                spaceEnd ?: tagEnd ?: tag.length
            }
        }
        return runCatching { Color.parseColor(tag.substring(valueStart, valueEnd)) }.getOrNull()
    }

    /**
     * Reuse needs the tag, exactly four children and the expected types at positions 0 to 3.
     * Otherwise everything in the container is removed and rebuilt in that order, because the
     * getters below depend on these positions.
     */
    private fun ensurePlaceholderViews(container: LinearLayout) {
        if (
            container.tag == PLACEHOLDER_TAG &&
            container.childCount == 4 &&
            loadingIntro(container) != null &&
            loadingSpinner(container) != null &&
            loadingTitle(container) != null &&
            loadingBody(container) != null
        ) {
            return
        }

        val context = container.context
        container.removeAllViews()
        container.tag = PLACEHOLDER_TAG
        container.clipChildren = false
        container.clipToPadding = false
        // Keeps the placeholder at least 260 dp tall even while the body has little text.
        container.minimumHeight = context.dp(260)
        container.addView(introView(context))
        container.addView(spinnerView(context))
        container.addView(stageTitleView(context))
        container.addView(bodyView(context))
    }

    private fun introView(context: Context): TextView {
        return TextView(context).apply {
            includeFontPadding = false
            textSize = 14f
            setTextColor(MUTED_TEXT_COLOR)
            setLineSpacing(context.dp(3).toFloat(), 1f)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = context.dp(40)
            }
        }
    }

    private fun spinnerView(context: Context): RecordingGeneratingSpinnerView {
        return RecordingGeneratingSpinnerView(context).apply {
            // The spinner is decorative, so accessibility services skip it.
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            layoutParams = LinearLayout.LayoutParams(
                context.dp(21),
                context.dp(21)
            ).apply {
                bottomMargin = context.dp(10)
            }
        }
    }

    private fun stageTitleView(context: Context): TextView {
        return TextView(context).apply {
            includeFontPadding = false
            textSize = 14f
            typeface = Typeface.DEFAULT
            setTextColor(MUTED_TEXT_COLOR)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = context.dp(8)
            }
        }
    }

    private fun bodyView(context: Context): TextView {
        return TextView(context).apply {
            includeFontPadding = false
            textSize = 16f
            setTextColor(TEXT_COLOR)
            setLineSpacing(context.dp(6).toFloat(), 1f)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Position 0 holds the intro line; a null result means the container does not have the
     * expected layout.
     */
    private fun loadingIntro(container: LinearLayout): TextView? {
        return container.getChildAt(0) as? TextView
    }

    private fun loadingSpinner(container: LinearLayout): RecordingGeneratingSpinnerView? {
        return container.getChildAt(1) as? RecordingGeneratingSpinnerView
    }

    private fun loadingTitle(container: LinearLayout): TextView? {
        return container.getChildAt(2) as? TextView
    }

    private fun loadingBody(container: LinearLayout): TextView? {
        return container.getChildAt(3) as? TextView
    }

    /**
     * Groups runs of the same colour into a single span. Colours [null, C, C, null] give one span
     * over [1, 3). Uncoloured characters get no span, so they keep the view's text colour.
     */
    private fun styledText(chars: List<StyledChar>): CharSequence {
        val plainText = chars.joinToString(separator = "") { it.char.toString() }
        val spannable = SpannableString(plainText)
        var start = 0
        while (start < chars.size) {
            val color = chars[start].color
            var end = start + 1
            while (end < chars.size && chars[end].color == color) {
                end++
            }
            if (color != null) {
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    start,
                    end,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            start = end
        }
        return spannable
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 21 dp gives 57.75 + 0.5, which truncates to
     * 58.
     */
    private fun Context.dp(value: Int): Int {
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }

    private fun introText(type: String?): String {
        return when (normalizedLoadingType(type)) {
            LOADING_TYPE_ANALYSIS_SUMMARY -> INTRO_ANALYSIS_SUMMARY
            LOADING_TYPE_DELIVERABLE_GENERATION -> INTRO_DELIVERABLE_GENERATION
            else -> INTRO_TRANSCRIPTION
        }
    }

    /**
     * Null becomes an empty string, which matches no named type and so selects the transcription
     * defaults.
     */
    private fun normalizedLoadingType(type: String?): String {
        return type?.trim()?.uppercase(Locale.US).orEmpty()
    }

    /**
     * A null colour means the character uses the TextView's own text colour.
     */
    private data class StyledChar(
        val char: Char,
        val color: Int?
    )
}

/*
 * Turns a stream of cumulative speech-recognition text into a list of timestamped transcript
 * segments. applyAsrFullText takes each full-text update. If at least one second has passed since
 * the previous update, it commits that update's uncommitted tail. It detects recognizer restarts
 * and cuts a phrase once three sentence marks have built up. The final-text and commit methods
 * archive whatever remains. All of them share currentTranscript, lastCommittedLength (how much of
 * it is already archived), committedTranscriptConcat (the segments joined) and
 * currentSegmentStartSeconds. Compact comparisons, which ignore whitespace and optionally
 * punctuation, drop repeated recognizer output, and segment timestamps are forced to strictly
 * increase.
 */
package com.bean.client.asr.domain

import kotlin.ranges.coerceAtLeast

/**
 * 语音转写：合并 ASR 全文、按静音间隔/长度切分时间轴分段。
 */
class VoiceTranscriptEngine {

    /**
     * Latest full text from the recognizer; only the part from lastCommittedLength onward is still
     * pending.
     */
    var currentTranscript: String = ""
        private set

    /**
     * Only appendCommittedSegment adds entries here, which keeps committedTranscriptConcat in
     * step; reset clears both together.
     */
    val segments: MutableList<TranscriptSegmentUi> = mutableListOf()
    /**
     * Trimmed transcripts of every segment, joined in order with no separator; all duplicate and
     * overlap checks compare against this.
     */
    private val committedTranscriptConcat = StringBuilder()
    /**
     * Wall-clock ms of the previous applyAsrFullText call; the gap test subtracts it from the next
     * call's time.
     */
    private var lastTranscriptUpdate: Long = 0L
    /**
     * Character offset into currentTranscript; text before it is already in segments or was
     * skipped as empty, noise or duplicate.
     */
    private var lastCommittedLength: Int = 0
    /** 当前未提交片段相对「录音时长」的起点，用于展示分段开始时间（切分后保留该秒数） */
    var currentSegmentStartSeconds: Int = 0
        private set
    /**
     * Set after each commit so the next growing update re-anchors currentSegmentStartSeconds;
     * cleared once that happens.
     */
    private var isInNewSegment: Boolean = false
    /**
     * Silence threshold: an update arriving 1000 ms or more after the previous one commits the
     * previous pending text.
     */
    private val gapMs: Long = 1_000L

    /** 未提交文本累积到该数量的句读时切出一段 */
    private val phrasePunctLimit: Int = 3

    private companion object {
        /**
         * Shortest compact overlap that stripCommittedTailOverlap will remove; shorter
         * coincidences are kept as new text.
         */
        const val MIN_TAIL_OVERLAP_CHARS = 10
        /**
         * These are dropped in compact form only when both compact neighbours are digits or
         * Chinese numerals, so "3 至 5" compacts to "35".
         */
        val RANGE_CONNECTOR_CHARS = setOf('至', '到', '~', '～', '-', '—')
        val CHINESE_NUMBER_CHARS = setOf(
            '零', '〇', '一', '二', '两', '三', '四', '五', '六', '七', '八',
            '九', '十', '百', '千', '万'
        )
        /**
         * Dropped by compact only when ignorePunctuation is true.
         */
        val COMPACT_IGNORED_PUNCTUATION = setOf(
            '，', ',', '。', '．', '.', '!', '！', '?', '？', '、', '；', ';',
            ':', '：', '-', '—', '…', '·', '`', '~'
        )
    }

    /**
     * Full reset including segments and history; clearCurrentSegment, by contrast, keeps committed
     * data and the start time.
     */
    fun reset() {
        currentTranscript = ""
        segments.clear()
        committedTranscriptConcat.clear()
        lastCommittedLength = 0
        lastTranscriptUpdate = 0L
        currentSegmentStartSeconds = 0
        isInNewSegment = false
    }

    /** 清空当前未提交片段的状态（已提交的 segments 保留），下一段以即将到来的全文为准 */
    fun clearCurrentSegment() {
        currentTranscript = ""
        lastCommittedLength = 0
        lastTranscriptUpdate = 0L
        isInNewSegment = false
    }

    /** 尚未提交为时间轴段落的转写 */
    fun currentSegmentTranscript(): String {
        // Reconciling first may move lastCommittedLength forward, so this read also updates state.
        val buf = currentTranscript
        if (buf.isEmpty()) return ""
        reconcileCommittedLengthFrom(buf)
        if (lastCommittedLength >= buf.length) return ""
        val raw = buf.substring(lastCommittedLength)
        val trimmed = stripSegmentLeadingPunctuation(raw.trim())
        val noHist = tailAfterStrippingDuplicateCommittedPrefixRun(trimmed)
        if (noHist.isEmpty()) return ""
        // Returns "" when the pending text only repeats committed content or is punctuation only.
        if (chunkDuplicatesCommitted(noHist, buf) || isNoiseOnly(noHist)) return ""
        return noHist
    }

    /** 若起点仍为 0 且有转写，将起点设为当前录音时长，避免整段被算到 0 秒 */
    fun repairCurrentSegmentStartIfUnset(recordingDurationSec: Int) {
        // Zero counts as unset; any positive start already recorded is kept.
        if (recordingDurationSec <= 0 || currentTranscript.isBlank() || currentSegmentStartSeconds > 0) return
        currentSegmentStartSeconds = recordingDurationSec
    }

    /**
     * @param allowAutomaticCommit 正常录音传 true；传 false 时**不**按静音间隔或句读自动切段落。
     */
    fun applyAsrFullText(
        value: String,
        wallClockMs: Long,
        recordingDurationSec: Int,
        allowAutomaticCommit: Boolean = true,
    ) {
        val oldText = currentTranscript
        val now = wallClockMs
        var newSegmentHint = false

        // Example: previous update at 5000 ms and now 6200 ms gives a gap of 1200, so the old
        // pending tail is committed before the new text is taken.
        val shouldCommit = allowAutomaticCommit &&
            (now - lastTranscriptUpdate) >= gapMs &&
            oldText.length > lastCommittedLength &&
            oldText.isNotEmpty()

        if (shouldCommit) {
            // Captured before the split step, because that step may move
            // currentSegmentStartSeconds forward.
            val tsForGap = currentSegmentStartSeconds
            // Punctuation-bounded phrases are peeled off first; tryCommitAfterGap then archives
            // whatever remains as one segment.
            commitLengthBasedSplitsIfNeeded(oldText, recordingDurationSec)
            tryCommitAfterGap(oldText, tsForGap)
        }

        // A shorter update that is empty, is a prefix of the old text, or comes after everything
        // was committed is treated as a recognizer restart. Only the empty or fully committed
        // cases mark a new segment. Otherwise the offset is clamped to the new length.
        if (value.length < oldText.length) {
            if (value.isEmpty() || oldText.startsWith(value) || lastCommittedLength >= oldText.length) {
                newSegmentHint = value.isEmpty() || lastCommittedLength >= oldText.length
                lastCommittedLength = 0
                isInNewSegment = false
            } else if (lastCommittedLength > value.length) {
                lastCommittedLength = value.length
            }
        } else if (oldText.isNotEmpty() && lastCommittedLength >= oldText.length && !value.startsWith(oldText)) {
            newSegmentHint = true
            lastCommittedLength = 0
            isInNewSegment = false
        }

        currentTranscript = value
        lastTranscriptUpdate = now

        if (value.isNotEmpty()) {
            when {
                // On a fresh start, an earlier positive start is kept only right after a commit;
                // otherwise the current recording second becomes the start.
                lastCommittedLength == 0 -> {
                    if (oldText.isEmpty() || newSegmentHint) {
                        val keepPrev = isInNewSegment &&
                            currentSegmentStartSeconds > 0 &&
                            recordingDurationSec > 0
                        currentSegmentStartSeconds = if (keepPrev) currentSegmentStartSeconds else recordingDurationSec
                    }
                }
                // First growth after a commit: keep the start that the commit path set if it is
                // positive, else use the recording second.
                value.length > lastCommittedLength -> {
                    if (isInNewSegment) {
                        val keepForFirst = currentSegmentStartSeconds
                        val keep = keepForFirst > 0 && recordingDurationSec > 0
                        currentSegmentStartSeconds = if (keep) keepForFirst else recordingDurationSec
                    }
                    isInNewSegment = false
                }
            }
            if (allowAutomaticCommit) {
                commitLengthBasedSplitsIfNeeded(value, recordingDurationSec)
            }
        }
    }

    /**
     * @return 是否已追加到 segments（false 表示文本为空或仅为噪声，当前段已清空）
     */
    fun applyFinalText(value: String, recordingDurationSec: Int, nextSegmentStartSec: Int = 0): Boolean {
        val trimmed = value.trim()
        if (trimmed.isEmpty()) return false
        val historyTail = tailAfterStrippingCommittedHistoryPrefix(stripSegmentLeadingPunctuation(trimmed))
        val newText = tailAfterStrippingDuplicateCommittedPrefixRun(historyTail)
        if (newText.isEmpty() || isNoiseOnly(newText)) {
            currentTranscript = ""
            lastCommittedLength = 0
            currentSegmentStartSeconds = nextSegmentStartSec
            isInNewSegment = true
            return false
        }
        // With pending text, the segment is stamped at its recorded start; with none, at the
        // current recording second.
        val fallbackEnd = if (currentTranscript.isNotBlank()) {
            activeSegmentTimestamp(recordingDurationSec)
        } else {
            recordingDurationSec
        }
        val startSec = uniqueDisplayTimestamp(fallbackEnd)
        appendCommittedSegment(TranscriptSegmentUi(startSec, newText))
        currentTranscript = ""
        lastCommittedLength = 0
        currentSegmentStartSeconds = nextSegmentStartSec
        isInNewSegment = true
        return true
    }

    /**
     * Unlike applyFinalText, this strips no history; it skips text only when it equals the last
     * segment with punctuation ignored. It resets the start to 0.
     */
    fun appendFinalSegmentForDisplay(value: String, recordingDurationSec: Int): Boolean {
        val trimmed = stripSegmentLeadingPunctuation(value.trim())
        if (trimmed.isEmpty() || isNoiseOnly(trimmed)) {
            currentTranscript = ""
            lastCommittedLength = 0
            currentSegmentStartSeconds = 0
            isInNewSegment = true
            return false
        }
        if (segments.lastOrNull()?.transcript?.let { compact(it, ignorePunctuation = true) } ==
            compact(trimmed, ignorePunctuation = true)
        ) {
            currentTranscript = ""
            lastCommittedLength = 0
            currentSegmentStartSeconds = 0
            isInNewSegment = true
            return false
        }
        val fallbackEnd = if (currentTranscript.isNotBlank()) {
            activeSegmentTimestamp(recordingDurationSec)
        } else {
            recordingDurationSec
        }
        val startSec = uniqueDisplayTimestamp(fallbackEnd)
        appendCommittedSegment(TranscriptSegmentUi(startSec, trimmed))
        currentTranscript = ""
        lastCommittedLength = 0
        currentSegmentStartSeconds = 0
        isInNewSegment = true
        return true
    }

    /**
     * 录音结束时：提交尚未写入 segments 的剩余文本。
     */
    fun commitUncommittedOnStop(recordingDurationSec: Int) {
        commitCurrentSegment(recordingDurationSec)
    }

    /**
     * 若当前未提交内容的有效字数达到 minContentLength，强制落成一段。
     */
    fun commitCurrentSegmentIfStable(recordingDurationSec: Int, minContentLength: Int = 6): Boolean {
        val segment = currentSegmentTranscript()
        if (contentLength(segment) < minContentLength) return false
        val beforeSize = segments.size
        commitCurrentSegment(recordingDurationSec)
        return segments.size > beforeSize
    }

    /** 把尚未写入 segments 的尾巴归档，避免丢字 */
    fun commitCurrentSegment(recordingDurationSec: Int) {
        val buf = currentTranscript
        if (buf.isEmpty()) return
        commitLengthBasedSplitsIfNeeded(buf, recordingDurationSec)
        if (lastCommittedLength >= buf.length) return
        val rawChunk = buf.substring(lastCommittedLength).trim()
        val chunk = stripSegmentLeadingPunctuation(rawChunk)
            .let { tailAfterStrippingDuplicateCommittedPrefixRun(it) }
        if (chunk.isEmpty()) return
        if (isNoiseOnly(chunk)) return
        appendCommittedSegment(
            TranscriptSegmentUi(uniqueDisplayTimestamp(activeSegmentTimestamp(recordingDurationSec)), chunk),
        )
        lastCommittedLength = buf.length
        isInNewSegment = true
    }

    /**
     * Always advances the offset to the end of oldText, even when nothing is appended, so skipped
     * text is not retried. The caller guarantees the offset is not beyond oldText.
     */
    private fun tryCommitAfterGap(oldText: String, timestampForCommit: Int) {
        val segmentTextRaw = oldText.substring(lastCommittedLength).trim()
        val segmentText = tailAfterStrippingDuplicateCommittedPrefixRun(
            stripSegmentLeadingPunctuation(segmentTextRaw),
        )
        if (segmentText.isEmpty()) {
            lastCommittedLength = oldText.length
            isInNewSegment = true
            return
        }
        if (chunkDuplicatesCommitted(segmentText, oldText)) {
            lastCommittedLength = oldText.length
            isInNewSegment = true
            return
        }
        appendCommittedSegment(
            TranscriptSegmentUi(uniqueDisplayTimestamp(timestampForCommit), segmentText),
        )
        lastCommittedLength = oldText.length
        isInNewSegment = true
    }

    /**
     * 按句读长度切分：
     *
     * 1. 未提交累积文本中已有 phrasePunctLimit 个句读（，,；;。．.！!？?…）时，
     *    取到第 phrasePunctLimit 个句读为止的部分作为一段提交，每次调用最多提交一段
     * 2. 句读不足时不切分，剩余累积留待静音间隔提交时整合为一段
     */
    private fun commitLengthBasedSplitsIfNeeded(text: String, nowSec: Int) {
        reconcileCommittedLengthFrom(text)

        var segmentTs = activeSegmentTimestamp(nowSec)
        var safety = 0
        while (text.length > lastCommittedLength && safety++ < 512) {
            val uncommitted = text.substring(lastCommittedLength)
            if (uncommitted.isEmpty()) break

            // 句读不足 phrasePunctLimit 个时停止提取，等待静音间隔提交时一起合并
            val endInUncommitted = exclusiveEndAfterNthPhrasePunctuation(uncommitted, phrasePunctLimit)
                ?: break // 包含句读
            val phrase = text.substring(lastCommittedLength, lastCommittedLength + endInUncommitted)
            val phraseTrim = stripSegmentLeadingPunctuation(phrase.trim())
                .let { tailAfterStrippingDuplicateCommittedPrefixRun(it) }

            // The phrase was only punctuation or already committed: skip past it and restart
            // timing at nowSec.
            if (phraseTrim.isEmpty()) {
                // 分段后该段为空，跳过
                lastCommittedLength += endInUncommitted
                isInNewSegment = true
                currentSegmentStartSeconds = nowSec
                segmentTs = nowSec
                continue
            }

            // Duplicate or noise phrases fall through below and are skipped the same way as empty
            // ones.
            if (!chunkDuplicatesCommitted(phraseTrim, text) && !isNoiseOnly(phraseTrim)) {
                appendCommittedSegment(
                    TranscriptSegmentUi(uniqueDisplayTimestamp(segmentTs), phraseTrim),
                )
                lastCommittedLength += endInUncommitted
                isInNewSegment = true
                // 下一段起点用 nextDisplayTimestampAfterLast 向前推进，避免时间倒退
                currentSegmentStartSeconds = nextDisplayTimestampAfterLast(nowSec)
                // 本段已提交，立刻结束本次切分
                return
            }
            lastCommittedLength += endInUncommitted
            isInNewSegment = true
            currentSegmentStartSeconds = nowSec
            segmentTs = nowSec
        }
    }

    /** 与末段时间戳去重，保证写入 segments 的时间戳递增 */
    private fun uniqueDisplayTimestamp(candidateSec: Int): Int {
        return nextDisplayTimestampAfterLast(candidateSec)
    }

    /**
     * Clamps negatives to 0, then forces a value above the last segment. Example: last 12,
     * candidate 12 gives 13; candidate 15 gives 15; with no segments the candidate is returned
     * unchanged.
     */
    private fun nextDisplayTimestampAfterLast(candidateSec: Int): Int {
        val c = candidateSec.coerceAtLeast(0)
        val last = segments.lastOrNull()?.timestampSeconds ?: return c
        return if (c > last) c else last + 1
    }

    /**
     * A start of 0 counts as unset, so the fallback is used.
     */
    private fun activeSegmentTimestamp(fallbackSec: Int): Int {
        return currentSegmentStartSeconds.takeIf { it > 0 } ?: fallbackSec
    }

    private fun appendCommittedSegment(segment: TranscriptSegmentUi) {
        segments.add(segment)
        committedTranscriptConcat.append(segment.transcript.trim())
    }

    /**
     * Moves the offset forward only. If the text begins with committed segments in order, those
     * characters count as already committed.
     */
    private fun reconcileCommittedLengthFrom(text: String) {
        if (segments.isEmpty() || text.isEmpty()) return
        val matched = committedHistoryPrefixMatch(text) ?: return
        if (matched.length > lastCommittedLength) {
            applyCommittedPrefixMatch(matched)
        }
    }

    private fun applyCommittedPrefixMatch(prefixMatch: CommittedPrefixMatch) {
        lastCommittedLength = prefixMatch.length
    }

    /**
     * 找的是否有第 n 个句读，如果有的话，返回句读后面一个字符的位置，如果没有返回null
     */
    private fun exclusiveEndAfterNthPhrasePunctuation(text: String, n: Int): Int? {
        // Counts every match, with no de-duplication. Example: for "a，b。c！" and n = 3 it returns
        // the index after "！". Colons, "、" and "~" are not counted.
        if (text.isEmpty() || n <= 0) return null
        val punctRegex = Regex("[，,;；。．.!！?？\\.…]")
        var count = 0
        for (m in punctRegex.findAll(text)) {
            count++
            if (count >= n) return m.range.last + 1
        }
        return null
    }

    /**
     * 判断是否是无效文本（纯标点符号或去除空格后为空）
     */
    private fun isNoiseOnly(segmentText: String): Boolean {
        val t = segmentText.trim()
        if (t.isEmpty()) return true
        val compact = t.replace(Regex("\\s"), "")
        if (compact.isEmpty()) return true
        return compact.matches(Regex("^[，.。．!！?？、；;:：\\-—…·`~]+$"))
    }

    private fun contentLength(text: String): Int {
        return text.count { !it.isWhitespace() && it !in "，,。．!！?？、；;:：-—…·`~" }
    }

    /** 与已写入 segments 拼接逐字相同，视为重复，勿再 append */
    private fun chunkDuplicatesCommitted(segmentText: String, fullBuffer: String): Boolean {
        // Three checks, with whitespace dropped but punctuation kept: equal to any single segment,
        // equal to the whole committed history, or equal to the full buffer when that buffer
        // equals the history. With no history it always returns false.
        val trimmedSegment = segmentText.trim()
        if (trimmedSegment.isEmpty()) return false
        if (committedTranscriptConcat.isEmpty()) return false
        if (segments.any { compact(it.transcript) == compact(trimmedSegment) }) {
            return true
        }
        val dupTail = compact(trimmedSegment) == compact(committedTranscriptConcat.toString())
        if (dupTail) return true
        val unclosedNorm = stripSegmentLeadingPunctuation(trimmedSegment)
        val bufNorm = stripSegmentLeadingPunctuation(fullBuffer.trim())
        val norm = unclosedNorm == bufNorm
        if (norm && compact(fullBuffer) == compact(committedTranscriptConcat.toString())) {
            return true
        }
        return false
    }

    /**
     * 去掉 unclosed 开头与已写 segments 拼接重复的前缀（最多连续剥离 8 次），避免同一句连写多条。
     * 剥离后为空则返回空串；否则再剥离与已提交拼接尾部重叠的部分。
     */
    private fun tailAfterStrippingDuplicateCommittedPrefixRun(initialTail: String): String {
        // Repeatedly removes a leading copy of the whole committed history, up to 8 times, then
        // removes any overlap with the history's end.
        var tail = initialTail
        if (segments.isEmpty()) return tail
        if (tail.isEmpty()) return tail
        var loops = 0
        while (loops++ < 8) {
            val next = newTextAfterStrippingDuplicateCommittedPrefix(tail) ?: break
            if (next.isEmpty()) return stripCommittedTailOverlap("")
            if (next == tail) return stripCommittedTailOverlap(tail)
            tail = next
        }
        return stripCommittedTailOverlap(tail)
    }

    /** 文本以已提交段落为前缀时，只保留新增部分 */
    private fun tailAfterStrippingCommittedHistoryPrefix(text: String): String {
        // Unchanged if nothing matches or if the match covers the whole text; otherwise returns
        // the trimmed remainder.
        val match = committedHistoryPrefixMatch(text, ignorePunctuation = true) ?: return text
        if (match.length <= 0 || match.length >= text.length) return text
        return stripSegmentLeadingPunctuation(text.substring(match.length).trim())
    }

    /** tail 开头与已提交拼接（忽略空白与标点）相同时，返回其后的新增文本；不匹配时返回 null */
    private fun newTextAfterStrippingDuplicateCommittedPrefix(tail: String): String? {
        // Example: history "你好。今天" and tail "你好，今天天气". Ignoring punctuation, "你好今天" matches and
        // ends at index 5, so the method returns "天气".
        val transcript = committedTranscriptConcat.toString()
        if (transcript.isEmpty()) return null
        val end = endIndexAfterCompactPrefixMatch(tail, transcript, ignorePunctuation = true) ?: return null
        if (end >= tail.length) return ""
        return stripSegmentLeadingPunctuation(tail.substring(end).trim())
    }

    /**
     * 多次 ASR 可能少字导致精确前缀匹配失败。
     * 此处剥离 tail 开头与已提交拼接**尾部**重叠（至少 MIN_TAIL_OVERLAP_CHARS 个有效字符）的部分。
     */
    private fun stripCommittedTailOverlap(tail: String): String {
        // Tries the longest overlap first, down to 10 compact characters. If either side is
        // shorter than 10, the loop does not run and the tail is returned as is.
        val transcript = committedTranscriptConcat.toString()
        if (transcript.isEmpty() || tail.isEmpty()) return tail
        val commitNorm = compact(transcript, ignorePunctuation = true)
        val tailNorm = compact(tail, ignorePunctuation = true)
        val maxOverlap = minOf(commitNorm.length, tailNorm.length)
        for (len in maxOverlap downTo MIN_TAIL_OVERLAP_CHARS) {
            if (commitNorm.regionMatches(commitNorm.length - len, tailNorm, 0, len)) {
                val rawEndIndex = rawEndIndexAfterCompactChars(
                    text = tail,
                    compactChars = len,
                    ignorePunctuation = true,
                )
                if (rawEndIndex >= tail.length) return ""
                return stripSegmentLeadingPunctuation(tail.substring(rawEndIndex).trim())
            }
        }
        return tail
    }

    /**
     * Converts a count of compact characters back into a raw index. Example: "你 好，吗" with 2
     * returns 3, just past "好". It returns the full length if the text runs out first.
     */
    private fun rawEndIndexAfterCompactChars(
        text: String,
        compactChars: Int,
        ignorePunctuation: Boolean,
    ): Int {
        if (compactChars <= 0) return 0
        var consumed = 0
        for (i in text.indices) {
            if (isCompactIgnored(text, i, ignorePunctuation)) continue
            consumed++
            if (consumed == compactChars) return i + 1
        }
        return text.length
    }

    /**
     * length is the raw offset in the text after the matched segments; count is how many segments
     * matched.
     */
    private data class CommittedPrefixMatch(
        val length: Int,
        val count: Int,
    )

    /**
     * Matches segments in order, each continuing where the previous one ended, and stops at the
     * first mismatch. Blank segments are skipped. Returns null if the first non-blank segment does
     * not match.
     */
    private fun committedHistoryPrefixMatch(
        text: String,
        ignorePunctuation: Boolean = false,
    ): CommittedPrefixMatch? {
        var end = 0
        var count = 0
        for (segment in segments) {
            if (end >= text.length) break
            val segmentText = segment.transcript.trim()
            if (segmentText.isEmpty()) continue
            val matchedEnd = endIndexAfterCompactPrefixMatch(
                text = text.substring(end),
                prefix = segmentText,
                ignorePunctuation = ignorePunctuation,
            ) ?: break
            end += matchedEnd
            count += 1
        }
        return if (count > 0) CommittedPrefixMatch(length = end, count = count) else null
    }

    /**
     * Walks the raw text while skipping ignored characters and compares each character with the
     * compacted prefix. Returns the index just past the last matched character, 0 for an empty
     * prefix, and null on a mismatch or if the text ends early.
     */
    private fun endIndexAfterCompactPrefixMatch(
        text: String,
        prefix: String,
        ignorePunctuation: Boolean = false,
    ): Int? {
        val compactPrefix = compact(prefix, ignorePunctuation)
        if (compactPrefix.isEmpty()) return 0

        var matched = 0
        for (i in text.indices) {
            if (isCompactIgnored(text, i, ignorePunctuation)) continue
            if (matched >= compactPrefix.length || text[i] != compactPrefix[matched]) return null
            matched += 1
            if (matched == compactPrefix.length) return i + 1
        }
        return null
    }

    private fun compact(
        text: CharSequence,
        ignorePunctuation: Boolean = false,
    ): String {
        val out = StringBuilder()
        for (i in text.indices) {
            if (!isCompactIgnored(text, i, ignorePunctuation)) {
                out.append(text[i])
            }
        }
        return out.toString()
    }

    private fun isCompactIgnored(
        text: CharSequence,
        index: Int,
        ignorePunctuation: Boolean,
    ): Boolean {
        // Whitespace is always ignored; punctuation only on request; range connectors only between
        // numbers.
        val ch = text[index]
        return ch.isWhitespace() ||
            (ignorePunctuation && ch in COMPACT_IGNORED_PUNCTUATION) ||
            isRangeConnectorBetweenNumbers(text, index)
    }

    private fun isRangeConnectorBetweenNumbers(text: CharSequence, index: Int): Boolean {
        // Example: in "3 - 5" the dash sits between digits and is ignored; in "a-b" it is kept
        // unless punctuation is being ignored.
        if (text[index] !in RANGE_CONNECTOR_CHARS) return false
        val prev = nearestCompactNeighbor(text, index - 1, -1) ?: return false
        val next = nearestCompactNeighbor(text, index + 1, 1) ?: return false
        return isRangeNumberChar(prev) && isRangeNumberChar(next)
    }

    private fun nearestCompactNeighbor(
        text: CharSequence,
        startIndex: Int,
        step: Int,
    ): Char? {
        // Skips whitespace and punctuation, so in "3--5" each dash still finds "3" and "5" as its
        // neighbours. Returns null at either end of the text.
        var i = startIndex
        while (i >= 0 && i < text.length) {
            val ch = text[i]
            if (!ch.isWhitespace() && ch !in COMPACT_IGNORED_PUNCTUATION) return ch
            i += step
        }
        return null
    }

    private fun isRangeNumberChar(ch: Char): Boolean {
        return ch.isDigit() || ch in CHINESE_NUMBER_CHARS
    }
}

/*
 * Stores realtime recording frames on disk, one directory per record and session pair. Each
 * frame's bytes are appended to a single payload file, and its metadata is appended to a
 * tab-separated index in which a later line for the same sequence replaces an earlier one. A
 * sorted in-memory map mirrors the index and answers range queries and reads, which check each
 * frame's SHA-256. Upload state only moves upward; the ACKED and DURABLE watermarks are kept in
 * memory only and raise each frame's effective state. `open` must run before any append or mark,
 * and all state sits behind the instance monitor.
 */
package com.bean.client.asr.domain

import android.content.Context
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.TreeMap

/**
 * 本地实时录音帧存储：所有帧载荷顺序追加到同一个 complete_payload.pcm，
 * 并用 TSV 索引记录偏移、长度、SHA-256 和上传状态，支持帧级读取、校验和水位管理。
 */
class RealtimeFrameStore(context: Context) {
    /**
     * Every session directory lives under the app's private files directory.
     */
    private val rootDir = File(context.filesDir, "realtime_recording_frames")
    /**
     * A single digest instance is reused for every hash; `sha256Hex` locks it for each use because
     * `MessageDigest` keeps internal state.
     */
    private val sha256Digest: MessageDigest = MessageDigest.getInstance("SHA-256")

    /**
     * These fields describe the session that is currently open; the ids hold the sanitized values,
     * so comparisons must also use `sanitize`.
     */
    private var sessionDir: File? = null
    private var payloadFile: File? = null
    private var indexFile: File? = null
    private var currentRecordId: String = ""
    private var currentSessionId: String = ""
    /**
     * The raw file stream is kept apart from its buffer so `closeStreamsLocked` can still close it
     * if closing the buffered stream fails.
     */
    private var payloadFileOut: FileOutputStream? = null
    private var payloadOut: BufferedOutputStream? = null
    private var indexWriter: BufferedWriter? = null
    /**
     * Byte offset where the next frame goes, including bytes still held in the buffer; on open it
     * starts from the file's length.
     */
    private var payloadBytesWritten = 0L
    /**
     * These counters and the timestamp drive `flushIfNeededLocked` and are reset on every flush.
     */
    private var payloadBytesSinceFlush = 0
    private var indexLinesSinceFlush = 0
    private var lastFlushAtMs = 0L

    /**
     * Sorted by sequence so `tailMap` and `subMap` can serve range queries in order; entries are
     * mutable and state changes happen in place.
     */
    private val entries = TreeMap<Long, RealtimeFrameIndexEntry>()
    /**
     * Watermarks are never written to the index and return to 0 on every open; `ackedUpTo` is kept
     * at least as large as `durableUpTo`.
     */
    private var ackedUpTo: Long = 0L
    private var durableUpTo: Long = 0L

    @Synchronized
    fun open(
        recordId: String,
        sessionId: String,
        reset: Boolean,
    ) {
        val safeRecordId = sanitize(recordId)
        val safeSessionId = sanitize(sessionId)
        // Reopening the same session without reset keeps the loaded state and only recreates
        // streams if `close` dropped them.
        if (
            currentRecordId == safeRecordId &&
            currentSessionId == safeSessionId &&
            sessionDir != null &&
            !reset
        ) {
            ensureAppendStreamsLocked()
            return
        }

        // The previous session's buffers are flushed and closed before this instance switches
        // directories.
        closeStreamsLocked()
        rootDir.mkdirs()
        currentRecordId = safeRecordId
        currentSessionId = safeSessionId
        val dir = File(rootDir, "${safeRecordId}_$safeSessionId")
        if (reset && dir.exists()) {
            // A failed delete is only logged; any files left behind are then reloaded below as if
            // the session had never been reset.
            runCatching { dir.deleteRecursively() }
                .onFailure {
                    RecordingDiagnosticLogger.w(
                        TAG,
                        "event=frame_store_reset_failed dir=${dir.name} message=${it.message.orEmpty()}",
                        it,
                    )
                }
        }
        dir.mkdirs()

        sessionDir = dir
        payloadFile = File(dir, PAYLOAD_FILE_NAME)
        indexFile = File(dir, INDEX_FILE_NAME)
        val payload = requireNotNull(payloadFile)
        val index = requireNotNull(indexFile)
        if (!payload.exists()) payload.createNewFile()
        if (!index.exists()) {
            // The header is written only when the index is new, so a reopened index keeps its
            // existing lines.
            index.writeText(INDEX_HEADER)
        }
        // Continuing from the current file length keeps the offsets in the reloaded index valid
        // for new appends.
        payloadBytesWritten = payload.length()
        payloadBytesSinceFlush = 0
        indexLinesSinceFlush = 0
        lastFlushAtMs = System.currentTimeMillis()
        // Watermarks start from zero after every open, so frames fall back to their stored index
        // state until the caller supplies watermarks again.
        ackedUpTo = 0L
        durableUpTo = 0L
        loadIndexLocked()
        ensureAppendStreamsLocked()
        // Only the last eight characters of each id are logged.
        RecordingDiagnosticLogger.i(
            TAG,
            "event=frame_store_open recordId=${recordId.takeLast(8)} sessionId=${sessionId.takeLast(8)} reset=$reset frames=${entries.size} lastSeq=${lastSequenceLocked()} payloadBytes=${payloadBytesWritten}",
        )
    }

    @Synchronized
    fun setServerWatermarks(
        ackedSequence: Long,
        durableSequence: Long,
    ) {
        // Both watermarks only grow, and negative input counts as 0. Example: acked 10 and durable
        // 12 leave `ackedUpTo` at 12 after the third step.
        ackedUpTo = maxOf(ackedUpTo, ackedSequence.coerceAtLeast(0L))
        durableUpTo = maxOf(durableUpTo, durableSequence.coerceAtLeast(0L))
        ackedUpTo = maxOf(ackedUpTo, durableUpTo)
    }

    @Synchronized
    fun hasFrames(
        recordId: String,
        sessionId: String,
    ): Boolean {
        // For the open session the answer comes from memory; for any other session the files are
        // checked on disk without opening that session.
        val currentDir = sessionDir
        if (
            currentRecordId == sanitize(recordId) &&
            currentSessionId == sanitize(sessionId) &&
            currentDir != null
        ) {
            return entries.isNotEmpty() && payloadFile?.isFile == true && payloadBytes() > 0L
        }
        val dir = File(rootDir, "${sanitize(recordId)}_${sanitize(sessionId)}")
        val index = File(dir, INDEX_FILE_NAME)
        val payload = File(dir, PAYLOAD_FILE_NAME)
        if (!index.isFile || !payload.isFile || payload.length() <= 0L) return false
        // Any line that is neither blank nor a header comment counts as a frame, and a read error
        // gives false.
        return runCatching {
            index.bufferedReader().useLines { lines ->
                lines.any { line -> line.isNotBlank() && !line.startsWith("#") }
            }
        }.getOrDefault(false)
    }

    @Synchronized
    fun appendFrame(
        sequence: Long,
        recordElapsedMs: Long,
        durationMs: Int,
        payloadSha256: String,
        codec: String,
        payload: ByteArray,
        uploadState: RealtimeFrameUploadState = RealtimeFrameUploadState.PENDING,
    ): RealtimeStoredFrame {
        // A repeated sequence with the same hash and length returns the stored copy read back from
        // disk, and nothing is appended; different content for that sequence throws.
        entries[sequence]?.let { existing ->
            if (
                existing.payloadSha256 != payloadSha256 ||
                existing.payloadLength != payload.size
            ) {
                throw IllegalStateException("Frame sequence $sequence already exists with different payload")
            }
            return readFrameLocked(existing)
                ?: throw IllegalStateException("Frame sequence $sequence index exists but payload is unavailable")
        }

        // Opens the streams lazily; this throws if `open` has not set the files.
        val (out, index) = ensureAppendStreamsLocked()
        // Example: a first frame of 3200 bytes is stored at offset 0, and the next one starts at
        // offset 3200.
        val offset = payloadBytesWritten
        out.write(payload)
        payloadBytesWritten += payload.size
        payloadBytesSinceFlush += payload.size
        val entry = RealtimeFrameIndexEntry(
            sequence = sequence,
            recordElapsedMs = recordElapsedMs,
            durationMs = durationMs,
            payloadSha256 = payloadSha256,
            codec = codec,
            payloadOffset = offset,
            payloadLength = payload.size,
            uploadState = uploadState,
        )
        entries[sequence] = entry
        appendIndexLineLocked(entry)
        flushIfNeededLocked()
        // Logs the first three sequences and then every 50th.
        if (sequence <= 3L || sequence % FRAME_STORE_LOG_INTERVAL == 0L) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=frame_store_append seq=$sequence elapsedMs=$recordElapsedMs bytes=${payload.size} frames=${entries.size} payloadBytes=$payloadBytesWritten",
            )
        }
        // The returned frame carries the caller's array rather than bytes read back from the file.
        return entry.toStoredFrame(payload)
    }

    @Synchronized
    fun readFrame(sequence: Long): RealtimeStoredFrame? {
        val entry = entries[sequence] ?: return null
        return readFrameLocked(entry)
    }

    @Synchronized
    fun hasFrame(sequence: Long): Boolean {
        // Checks only the file and the index bounds; unlike `readFrame`, it does not read the
        // bytes or check the hash.
        val entry = entries[sequence] ?: return false
        val f = payloadFile ?: return false
        return f.isFile && entry.payloadOffset >= 0 && entry.payloadLength >= 0 &&
            entry.payloadOffset + entry.payloadLength <= payloadBytes()
    }

    @Synchronized
    fun sequences(): List<Long> = entries.keys.toList()

    @Synchronized
    fun sequencesAfter(sequence: Long): List<Long> =
        entries.tailMap(sequence.after(), true).keys.toList()

    /**
     * "Pending" here means an effective state below ACKED, which covers LOCAL_ONLY, PENDING and
     * RECEIVED.
     */
    @Synchronized
    fun pendingSequencesAfter(sequence: Long): List<Long> =
        entries
            .tailMap(sequence.after(), true)
            .values
            .asSequence()
            .filter { rank(it.effectiveUploadState()) < rank(RealtimeFrameUploadState.ACKED) }
            .map { it.sequence }
            .toList()

    @Synchronized
    fun hasLocalOnlyAfter(sequence: Long): Boolean =
        entries
            .tailMap(sequence.after(), true)
            .values
            .any { it.effectiveUploadState() == RealtimeFrameUploadState.LOCAL_ONLY }

    @Synchronized
    fun localOnlySequencesAfter(
        sequence: Long,
        limit: Int = Int.MAX_VALUE,
    ): List<Long> {
        // A limit of zero or less returns an empty list without scanning the map.
        if (limit <= 0) return emptyList()
        return entries
            .tailMap(sequence.after(), true)
            .values
            .asSequence()
            .filter { it.effectiveUploadState() == RealtimeFrameUploadState.LOCAL_ONLY }
            .map { it.sequence }
            .take(limit)
            .toList()
    }

    @Synchronized
    fun lastSequence(): Long = lastSequenceLocked()

    /**
     * With no frames this returns 1 while `lastSequence` returns 0, so the first being above the
     * last means the store is empty.
     */
    @Synchronized
    fun firstSequence(): Long = if (entries.isEmpty()) 1L else entries.firstKey()

    /**
     * Uses the write counter when it is positive, otherwise the file length, and otherwise 0 when
     * no file is set.
     */
    @Synchronized
    fun payloadBytes(): Long = payloadBytesWritten.takeIf { it > 0 } ?: payloadFile?.length() ?: 0L

    @Synchronized
    fun payloadFile(): File? {
        // Returns null when no session is open or the payload file has disappeared.
        return payloadFile?.takeIf { it.isFile }
    }

    @Synchronized
    fun flush() {
        flushLocked()
    }

    @Synchronized
    fun close() {
        closeStreamsLocked()
    }

    /**
     * 标记从 1 到 sequence 的连续序号范围。
     * ACKED/DURABLE 只推进水位，其余状态逐帧写入索引。
     */
    @Synchronized
    fun markUpTo(
        sequence: Long,
        state: RealtimeFrameUploadState,
    ): Int {
        // Sequences of zero or less mark nothing.
        if (sequence <= 0L) return 0
        when (state) {
            // ACKED and DURABLE are kept only as watermarks and never written to the index, so
            // they return 0 changes and do not survive a reopen.
            RealtimeFrameUploadState.ACKED -> {
                val previous = ackedUpTo
                ackedUpTo = maxOf(ackedUpTo, sequence)
                if (ackedUpTo != previous && (sequence <= 3L || sequence % FRAME_STORE_LOG_INTERVAL == 0L)) {
                    RecordingDiagnosticLogger.i(TAG, "event=frame_store_ack_watermark upTo=$ackedUpTo")
                }
                return 0
            }
            RealtimeFrameUploadState.DURABLE -> {
                val previous = durableUpTo
                durableUpTo = maxOf(durableUpTo, sequence)
                ackedUpTo = maxOf(ackedUpTo, durableUpTo)
                if (durableUpTo != previous) {
                    RecordingDiagnosticLogger.i(TAG, "event=frame_store_durable_watermark upTo=$durableUpTo")
                }
                return 0
            }
            else -> Unit
        }
        // Every other state is applied to each stored frame from 1 through the given sequence.
        return markRanges(listOf(1L..sequence), state)
    }

    @Synchronized
    fun markRanges(
        ranges: List<LongRange>,
        state: RealtimeFrameUploadState,
    ): Int {
        if (ranges.isEmpty()) return 0
        var changed = 0
        // Frames under a watermark already have at least that state in effect, so they are
        // skipped. Example: RECEIVED with `ackedUpTo` 40 turns the range 1..100 into 41..100.
        val firstSequenceNeedingState = state.firstSequenceNeedingState()
        for (range in ranges) {
            val start = maxOf(range.first, firstSequenceNeedingState).coerceAtLeast(1L)
            if (range.last < start) continue
            entries.subMap(start, true, range.last, true).values.forEach { entry ->
                if (rank(entry.effectiveUploadState()) < rank(state)) {
                    entry.uploadState = state
                    // A new index line is appended for the entry; on reload it replaces the
                    // entry's earlier lines.
                    appendIndexLineLocked(entry)
                    changed++
                }
            }
        }
        if (changed > 0) flushIfNeededLocked()
        return changed
    }

    /**
     * Moves one frame from LOCAL_ONLY to PENDING and returns false if the frame is missing or its
     * effective state is anything else.
     */
    fun markLocalOnlySent(sequence: Long): Boolean {
        synchronized(this) {
            val entry = entries[sequence] ?: return false
            if (entry.effectiveUploadState() != RealtimeFrameUploadState.LOCAL_ONLY) return false
            entry.uploadState = RealtimeFrameUploadState.PENDING
            appendIndexLineLocked(entry)
            flushIfNeededLocked()
            return true
        }
    }

    /**
     * Rebuilds the map from the whole index, so the last line for each sequence wins. Comment
     * lines, blank lines, lines with too few fields, unparsable numbers, sequences of zero or less
     * and negative lengths are all skipped.
     */
    private fun loadIndexLocked() {
        entries.clear()
        val index = indexFile ?: return
        if (!index.isFile) return
        index.forEachLine { line ->
            val text = line.trim()
            if (text.isEmpty() || text.startsWith("#")) return@forEachLine
            val fields = text.split('\t')
            if (fields.size < INDEX_FIELD_COUNT) return@forEachLine
            // An unknown state name is read as PENDING and does not drop the line.
            val state = runCatching { RealtimeFrameUploadState.valueOf(fields[7]) }
                .getOrDefault(RealtimeFrameUploadState.PENDING)
            runCatching {
                RealtimeFrameIndexEntry(
                    sequence = fields[0].toLong(),
                    recordElapsedMs = fields[1].toLong(),
                    durationMs = fields[2].toInt(),
                    payloadSha256 = fields[3],
                    codec = fields[4],
                    payloadOffset = fields[5].toLong(),
                    payloadLength = fields[6].toInt(),
                    uploadState = state,
                )
            }.getOrNull()?.takeIf { it.sequence > 0L && it.payloadLength >= 0 }?.let { entry ->
                entries[entry.sequence] = entry
            }
        }
    }

    /**
     * The field order must match `INDEX_HEADER` and the column positions used in
     * `loadIndexLocked`; the line stays in the buffer until the next flush.
     */
    private fun appendIndexLineLocked(entry: RealtimeFrameIndexEntry) {
        val writer = ensureAppendStreamsLocked().second
        writer.write(entry.sequence.toString())
        writer.write("\t")
        writer.write(entry.recordElapsedMs.toString())
        writer.write("\t")
        writer.write(entry.durationMs.toString())
        writer.write("\t")
        writer.write(entry.payloadSha256)
        writer.write("\t")
        writer.write(entry.codec)
        writer.write("\t")
        writer.write(entry.payloadOffset.toString())
        writer.write("\t")
        writer.write(entry.payloadLength.toString())
        writer.write("\t")
        writer.write(entry.uploadState.name)
        writer.newLine()
        indexLinesSinceFlush++
    }

    private fun readFrameLocked(entry: RealtimeFrameIndexEntry): RealtimeStoredFrame? {
        // Flushing first lets the separate `RandomAccessFile` see bytes that are still in the
        // append buffer.
        flushLocked()
        val data = payloadFile ?: return null
        // An entry whose range reaches past the stored bytes gives null instead of a short read.
        if (
            !data.isFile ||
            entry.payloadOffset < 0 ||
            entry.payloadLength < 0 ||
            entry.payloadOffset + entry.payloadLength > payloadBytes()
        ) {
            return null
        }
        val bytes = ByteArray(entry.payloadLength)
        RandomAccessFile(data, "r").use { raf ->
            raf.seek(entry.payloadOffset)
            raf.readFully(bytes)
        }
        val actualHash = sha256Hex(bytes)
        // The hash comparison ignores case; a mismatch is logged and gives null, so corrupted
        // bytes are never returned.
        if (!actualHash.equals(entry.payloadSha256, ignoreCase = true)) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=frame_store_hash_mismatch seq=${entry.sequence} expected=${entry.payloadSha256} actual=$actualHash",
            )
            return null
        }
        return entry.toStoredFrame(bytes)
    }

    /**
     * The returned frame reports the effective state, with watermarks applied, not the stored one.
     */
    private fun RealtimeFrameIndexEntry.toStoredFrame(payload: ByteArray): RealtimeStoredFrame =
        RealtimeStoredFrame(
            sequence = sequence,
            recordElapsedMs = recordElapsedMs,
            durationMs = durationMs,
            payloadSha256 = payloadSha256,
            codec = codec,
            payloadOffset = payloadOffset,
            payloadLength = payloadLength,
            uploadState = effectiveUploadState(),
            payload = payload,
        )

    private fun lastSequenceLocked(): Long =
        if (entries.isEmpty()) 0L else entries.lastKey()

    private fun ensureAppendStreamsLocked(): Pair<BufferedOutputStream, BufferedWriter> {
        val currentOut = payloadOut
        val currentIndexWriter = indexWriter
        // Both streams are reused only when both exist; otherwise both are opened again in append
        // mode.
        if (currentOut != null && currentIndexWriter != null) return currentOut to currentIndexWriter
        val data = payloadFile ?: error("Realtime frame payload is not open")
        val indexPath = indexFile ?: error("Realtime frame index is not open")
        val fileOut = FileOutputStream(data, true)
        payloadFileOut = fileOut
        val nextPayloadOut = BufferedOutputStream(fileOut, PAYLOAD_BUFFER_BYTES)
        payloadOut = nextPayloadOut
        val nextIndexWriter = BufferedWriter(
            OutputStreamWriter(FileOutputStream(indexPath, true), Charsets.UTF_8),
            INDEX_BUFFER_CHARS,
        )
        indexWriter = nextIndexWriter
        return nextPayloadOut to nextIndexWriter
    }

    private fun flushIfNeededLocked() {
        val now = System.currentTimeMillis()
        // Flushes once 256 KiB of payload, 64 index lines or 2 seconds have built up; this runs
        // only after a write, so no timer flushes an idle store.
        if (
            payloadBytesSinceFlush < PAYLOAD_FLUSH_BYTES &&
            indexLinesSinceFlush < INDEX_FLUSH_LINES &&
            now - lastFlushAtMs < FLUSH_INTERVAL_MS
        ) {
            return
        }
        flushLocked(now)
    }

    /**
     * Flush errors are logged and swallowed, and the counters are reset even when a flush fails.
     */
    private fun flushLocked(now: Long = System.currentTimeMillis()) {
        runCatching { payloadOut?.flush() }
            .onFailure { RecordingDiagnosticLogger.w(TAG, "event=frame_store_payload_flush_failed message=${it.message.orEmpty()}", it) }
        runCatching { indexWriter?.flush() }
            .onFailure { RecordingDiagnosticLogger.w(TAG, "event=frame_store_index_flush_failed message=${it.message.orEmpty()}", it) }
        payloadBytesSinceFlush = 0
        indexLinesSinceFlush = 0
        lastFlushAtMs = now
    }

    /**
     * Only the streams are closed; the session fields stay set, so a later append or mark quietly
     * opens new streams.
     */
    private fun closeStreamsLocked() {
        flushLocked()
        runCatching { indexWriter?.close() }
            .onFailure { RecordingDiagnosticLogger.w(TAG, "event=frame_store_index_close_failed message=${it.message.orEmpty()}", it) }
        runCatching { payloadOut?.close() }
            .onFailure { RecordingDiagnosticLogger.w(TAG, "event=frame_store_payload_close_failed message=${it.message.orEmpty()}", it) }
        runCatching { payloadFileOut?.close() }
        indexWriter = null
        payloadOut = null
        payloadFileOut = null
        payloadBytesSinceFlush = 0
        indexLinesSinceFlush = 0
    }

    private fun RealtimeFrameIndexEntry.effectiveUploadState(): RealtimeFrameUploadState {
        // DURABLE is checked before ACKED so the higher watermark wins. Example: with durable 3
        // and acked 8, a stored PENDING frame 2 reads as DURABLE, frame 5 as ACKED and frame 9 as
        // PENDING.
        if (sequence <= durableUpTo && rank(uploadState) < rank(RealtimeFrameUploadState.DURABLE)) {
            return RealtimeFrameUploadState.DURABLE
        }
        if (sequence <= ackedUpTo && rank(uploadState) < rank(RealtimeFrameUploadState.ACKED)) {
            return RealtimeFrameUploadState.ACKED
        }
        return uploadState
    }

    private fun sha256Hex(bytes: ByteArray): String {
        val digest = synchronized(sha256Digest) {
            sha256Digest.reset()
            sha256Digest.digest(bytes)
        }
        return buildString(digest.size * 2) {
            // Adding 0x100 and dropping the leading digit gives two lowercase hex digits. Example:
            // byte 0x0A becomes 266, "10a", then "0a"; byte -1 becomes 511, "1ff", then "ff".
            digest.forEach { byte -> append(((byte.toInt() and 0xFF) + 0x100).toString(16).substring(1)) }
        }
    }

    /**
     * A blank id becomes "unknown", and every character other than a letter, digit, underscore or
     * hyphen becomes an underscore. Example: " a/b c " becomes "a_b_c".
     */
    private fun sanitize(value: String): String {
        val safe = value.trim().ifBlank { "unknown" }
        return safe.map { ch -> if (ch.isLetterOrDigit() || ch == '_' || ch == '-') ch else '_' }
            .joinToString("")
    }

    /**
     * Defines the upward order of states that every comparison in this class uses.
     */
    private fun rank(state: RealtimeFrameUploadState): Int =
        when (state) {
            RealtimeFrameUploadState.LOCAL_ONLY -> 0
            RealtimeFrameUploadState.PENDING -> 1
            RealtimeFrameUploadState.RECEIVED -> 2
            RealtimeFrameUploadState.ACKED -> 3
            RealtimeFrameUploadState.DURABLE -> 4
        }

    /**
     * Returns the first sequence that a watermark does not already cover. Example: with acked 10
     * and durable 4, ACKED starts at 11 and DURABLE at 5.
     */
    private fun RealtimeFrameUploadState.firstSequenceNeedingState(): Long =
        when (this) {
            RealtimeFrameUploadState.ACKED -> maxOf(ackedUpTo, durableUpTo).after()
            RealtimeFrameUploadState.DURABLE -> durableUpTo.after()
            RealtimeFrameUploadState.LOCAL_ONLY,
            RealtimeFrameUploadState.PENDING,
            -> 1L
            RealtimeFrameUploadState.RECEIVED -> maxOf(ackedUpTo, durableUpTo).after()
        }

    /**
     * Stops at `Long.MAX_VALUE` so adding one cannot wrap around to a negative bound.
     */
    private fun Long.after(): Long =
        if (this >= Long.MAX_VALUE) Long.MAX_VALUE else this + 1L

    private companion object {
        const val TAG = "RealtimeFrameStore"
        const val FRAME_STORE_LOG_INTERVAL = 50L
        const val PAYLOAD_FILE_NAME = "complete_payload.pcm"
        const val INDEX_FILE_NAME = "frame_index.tsv"
        const val INDEX_FIELD_COUNT = 8
        const val PAYLOAD_BUFFER_BYTES = 64 * 1024
        const val PAYLOAD_FLUSH_BYTES = 256 * 1024
        const val INDEX_BUFFER_CHARS = 16 * 1024
        const val INDEX_FLUSH_LINES = 64
        const val FLUSH_INTERVAL_MS = 2_000L
        /**
         * The leading '#' lets both `loadIndexLocked` and `hasFrames` skip the header.
         */
        const val INDEX_HEADER =
            "# sequence\trecordElapsedMs\tdurationMs\tpayloadSha256\tcodec\tpayloadOffset\tpayloadLength\tuploadState\n"
    }
}

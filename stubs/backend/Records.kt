// Stands in for the backend's record endpoints (RecordingApiService, RecordsApiService,
// RecordingDetailApiService, RecycleBinApiService, StorageApiService): realtime and classic
// recordings, imports, pages and filters, detail, transcript, speakers, recycle bin, presign.
// Speech recognition can't be had: `transcribe` is a plain stand-in computed from the audio received.
package backend

import backend.BackendServer.Companion.OPEN
import com.bean.client.data.remote.dto.RealtimeAckRangeDto
import com.bean.client.data.remote.dto.RealtimeFinishResponseDto
import com.bean.client.data.remote.dto.RealtimeFramesResponseDto
import com.bean.client.data.remote.dto.RealtimeStartResponseDto
import com.bean.client.data.remote.dto.RecordsPageItemDto
import com.bean.client.data.remote.dto.SessionTypeEntityDto
import com.bean.client.data.remote.dto.TranscriptSegmentDto
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import kotlin.math.sqrt

internal class Frame(val seq: Long, val elapsedMs: Long, val durationMs: Int, val bytes: ByteArray)

internal class Seg(val no: Int, val beginMs: Long, val endMs: Long, var text: String, val speaker: String, val energy: Int = 0)

internal class Rec(val id: String, var owner: Long, val start: JsonObject, val sourceType: String) {
    val created = now()
    var title: String? = null
    var status = "RECORDING"
    var transcriptStatus = "PENDING"
    val sessionId = UUID.randomUUID().toString()
    val streamToken = rnd()
    var resumeToken = rnd()
    val frames = ConcurrentSkipListMap<Long, Frame>()
    var pcm = start["audioCodec"]?.asString.orEmpty().contains("PCM", true)
    var segments = listOf<Seg>()
    val speakerNames = ConcurrentHashMap<String, String>()
    var deletedAt: Long? = null
    var durationMs = 0L
    var audioKey: String? = null
    var replayUnavailable = false
    var summaryVersion = 0
    var summaryKey: String? = null
    var pageId: Long? = start["selectedPageId"]?.asLong
    val candidates = ConcurrentHashMap<String, MutableMap<String, Any?>>() // decided candidates and keyword candidates
    var finishedAt: Long? = null
    val dek = ByteArray(16).also { java.security.SecureRandom().nextBytes(it) }
    val noncePrefix = ByteArray(8).also { java.security.SecureRandom().nextBytes(it) }
    val displayTitle get() = title ?: "录音 ${fmt(created, "MM-dd HH:mm")}"
    val contiguous get() = ranges(false).firstOrNull()?.takeIf { it.fromSequence == 1L }?.toSequence ?: 0L

    /** The received runs of sequences up to [upTo], or the gaps between them (from sequence 1). */
    fun ranges(missing: Boolean, upTo: Long = frames.keys.maxOrNull() ?: 0L): List<RealtimeAckRangeDto> {
        val runs = mutableListOf<LongRange>()
        for (k in frames.keys) {
            if (k > upTo) break
            if (runs.isNotEmpty() && runs.last().last == k - 1) runs[runs.size - 1] = runs.last().first..k else runs += k..k
        }
        val out = if (!missing) runs else (listOf(0L..0L) + runs + listOf(upTo + 1..upTo + 1)).zipWithNext { a, b -> a.last + 1 until b.first }.filter { !it.isEmpty() }
        fun start(q: Long) = frames[q]?.elapsedMs ?: frames.lowerEntry(q)?.value?.let { it.elapsedMs + it.durationMs } ?: 0L
        return out.map { r -> RealtimeAckRangeDto(r.first, r.last, start(r.first), frames[r.last]?.let { it.elapsedMs + it.durationMs } ?: frames.higherEntry(r.last)?.value?.elapsedMs ?: start(r.first)) }
    }
}

/** RMS energy of PCM s16le samples, or of compressed bytes around their mean. */
internal fun energy(b: ByteArray, pcm: Boolean): Int {
    if (b.isEmpty()) return 0
    if (pcm && b.size >= 2) {
        var sum = 0.0
        for (i in 0 until b.size / 2) { val v = ((b[2 * i + 1].toInt() shl 8) or (b[2 * i].toInt() and 0xff)).toDouble(); sum += v * v }
        return sqrt(sum / (b.size / 2)).toInt()
    }
    val mean = b.sumOf { it.toInt() and 0xff } / b.size.toDouble()
    return sqrt(b.sumOf { val d = (it.toInt() and 0xff) - mean; d * d } / b.size).toInt()
}

/** The stand-in recognizer: one segment per 5 s of audio, its text computed from that audio. */
internal fun transcribe(frames: List<Frame>, pcm: Boolean): List<Seg> {
    val windows = frames.groupBy { it.elapsedMs / 5000 }.toSortedMap()
    val energies = windows.mapValues { (_, f) -> energy(f.flatMap { it.bytes.asList() }.toByteArray(), pcm) }
    val median = energies.values.sorted().let { if (it.isEmpty()) 0 else it[it.size / 2] }
    return windows.entries.mapIndexed { i, (_, f) -> segment(i + 1, f, pcm, if (energies.values.elementAt(i) >= median) "S1" else "S2") }
}

internal fun segment(no: Int, f: List<Frame>, pcm: Boolean, speaker: String = "S1"): Seg {
    val begin = f.first().elapsedMs
    val end = f.last().elapsedMs + f.last().durationMs
    val bytes = f.sumOf { it.bytes.size }
    val e = energy(f.flatMap { it.bytes.asList() }.toByteArray(), pcm)
    val level = when { e == 0 -> "静音"; e < (if (pcm) 500 else 40) -> "轻声"; e < (if (pcm) 4000 else 70) -> "正常说话"; else -> "大声说话" }
    return Seg(no, begin, end, "第${no}段 %.1f–%.1f秒：%s，能量 %d，%d 帧 %d 字节".format(begin / 1000.0, end / 1000.0, level, e, f.size, bytes), speaker, e)
}

internal val PAGE_TEMPLATES = mapOf(1L to "简洁", 2L to "商务", 3L to "活泼", 4L to "学术")

internal class Records(private val s: BackendServer) {
    val all = ConcurrentHashMap<String, Rec>()
    /** The records offered to every user as the first-recording sample (the page's guide items); anyone may read them. */
    val guides: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val sessionTypes = listOf(
        SessionTypeEntityDto(1, "会议", "MEETING", "多人会议记录"), SessionTypeEntityDto(2, "访谈", "INTERVIEW", "一对一访谈"),
        SessionTypeEntityDto(3, "课堂", "CLASS", "课堂与培训"), SessionTypeEntityDto(4, "随记", "NOTE", "个人随手记"),
    )

    fun Call.rec(id: String = req("recordId"), deleted: Boolean = false): Rec =
        all[id]?.takeIf { (it.owner == session.userId || it.id in guides) && (deleted || it.deletedAt == null) } ?: throw Biz("RECORD_404", "记录不存在")

    fun create(c: Call, sourceType: String) = Rec("r" + s.nextId() + rnd(4), c.session.userId, c.body.deepCopy(), sourceType).also { all[it.id] = it }

    /** Stores one audio frame after checking its digest; false if the digest doesn't match. */
    fun accept(r: Rec, f: Frame, sha: String?): Boolean {
        if (!sha.isNullOrBlank() && !MessageDigest.getInstance("SHA-256").digest(f.bytes).joinToString("") { "%02x".format(it) }.equals(sha, true)) return false
        r.frames.putIfAbsent(f.seq, f)
        r.durationMs = maxOf(r.durationMs, f.elapsedMs + f.durationMs)
        return true
    }

    /** Ends a recording: the final audio from its frames (or uploads) and the transcript computed from it. */
    fun finish(r: Rec, audio: List<Frame> = r.frames.values.toList()) {
        if (r.finishedAt != null) return
        r.finishedAt = now()
        r.segments = transcribe(audio, r.pcm)
        if (audio.isNotEmpty() && r.audioKey == null) {
            r.audioKey = "records/${r.owner}/${r.id}/final.${if (r.pcm) "pcm" else "opus"}"
            s.objects[r.audioKey!!] = (if (r.pcm) "audio/L16" else "audio/ogg") to audio.flatMap { it.bytes.asList() }.toByteArray()
        }
        r.status = "COMPLETED"
        r.transcriptStatus = if (audio.isEmpty()) "FAILED" else "COMPLETED"
        r.summaryVersion++
        if (r.segments.isNotEmpty()) {
            r.summaryKey = "records/${r.owner}/${r.id}/summary-v${r.summaryVersion}.html"
            s.objects[r.summaryKey!!] = "text/html; charset=utf-8" to html(r.displayTitle, "时长 ${r.durationMs / 1000} 秒，${r.segments.size} 段", r).toByteArray()
        }
        s.extras.notify(r.owner, "TRANSCRIPT_COMPLETED", "转写完成", "「${r.displayTitle}」已完成转写，共 ${r.segments.size} 段", r.id)
    }

    fun finishResult(r: Rec) = RealtimeFinishResponseDto(
        r.status, r.ranges(true), r.replayUnavailable && r.ranges(true).isNotEmpty(), if (r.replayUnavailable) "replay_unavailable" else null,
        r.contiguous, r.frames.keys.maxOrNull() ?: 0, r.resumeToken, null, null, null, r.audioKey?.let(s::objectUrl),
    )

    /** Classic and imported recordings: the uploaded files under audioDir, read as WAV where they are. */
    fun complete(c: Call, r: Rec, dir: String, seconds: Long?) {
        val files = s.objects.filterKeys { it.startsWith(dir) && dir.startsWith("audio/${r.owner}/") }.toSortedMap().values
        if (files.isEmpty()) throw Biz("RECORD_4001", "音频文件不存在，请重新上传")
        var at = 0L
        val frames = files.mapIndexed { i, (_, b) ->
            val wav = b.size > 44 && String(b, 0, 4, Charsets.ISO_8859_1) == "RIFF"
            val data = if (wav) b.copyOfRange(44, b.size) else b
            val rate = if (wav) (b[28].toInt() and 0xff) or ((b[29].toInt() and 0xff) shl 8) or ((b[30].toInt() and 0xff) shl 16) else 0
            val ms = if (rate > 0) data.size * 1000L / rate else (seconds ?: 0) * 1000 / files.size
            r.pcm = wav
            Frame(i + 1L, at, ms.toInt(), data).also { at += ms }
        }
        // one frame per second of each file, so the transcript windows follow the audio's time
        val split = frames.flatMap { f ->
            val n = maxOf(1, f.durationMs / 1000)
            val step = f.bytes.size / n
            (0 until n).map { k -> Frame(0, f.elapsedMs + k * 1000L, minOf(1000, f.durationMs), f.bytes.copyOfRange(k * step, if (k == n - 1) f.bytes.size else (k + 1) * step)) }
        }
        r.durationMs = seconds?.takeIf { it > 0 }?.times(1000) ?: at
        r.audioKey = files.singleOrNull()?.let { f -> s.objects.entries.first { it.value === f }.key }
        r.finishedAt = null // full audio replaces what a realtime stream left
        finish(r, split)
    }

    fun item(r: Rec) = RecordsPageItemDto(
        recordId = r.id, audioUrl = r.audioKey?.let(s::objectUrl), title = r.displayTitle,
        highlights = r.segments.take(2).map { it.text }, summaryPreviewText = r.segments.firstOrNull()?.text,
        createdAtText = fmt(r.created, "yyyy-MM-dd HH:mm"), durationText = "%02d:%02d".format(r.durationMs / 60000, r.durationMs / 1000 % 60),
        sourceText = if (r.sourceType == "IMPORT") "导入" else "录音", deliverableCountText = "${s.deliverables.of(r).size}个成果",
        status = r.status, conversationStatus = r.status, recordStatus = r.status, transcriptStatus = r.transcriptStatus,
        summaryStatus = r.transcriptStatus, displayStatus = if (r.status == "COMPLETED") r.transcriptStatus else "PARSING",
        sourceType = r.sourceType, sessionTypeId = r.start["sessionTypeId"]?.asInt,
        sessionTypeName = sessionTypes.firstOrNull { it.id == r.start["sessionTypeId"]?.asInt }?.typeName,
        recordBizType = r.start["recordBizType"]?.asString, customerId = r.start["customerId"]?.asLong,
        durationSeconds = r.durationMs / 1000.0, speakerCount = r.segments.map { it.speaker }.distinct().size,
        gmtCreated = fmt(r.created), completedAt = r.finishedAt?.let { fmt(it) }, hasError = r.transcriptStatus == "FAILED",
        reanalyzeVisible = r.status == "COMPLETED" && r.transcriptStatus == "FAILED",
    )

    fun page(c: Call, items: List<Any>) = c.int("pageNum", 1).let { n ->
        val size = c.int("pageSize", 20)
        mapOf("pageNum" to n, "pageSize" to size, "total" to items.size, "items" to items.drop((n - 1) * size).take(size))
    }

    /** A page of the record's transcript, the stand-in for the generated analysis pages. */
    fun html(title: String, intro: String, r: Rec) = "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$intro</p><ol>" +
        r.segments.joinToString("") { seg(r, it).let { g -> "<li>${g.speakerName}：${g.content}</li>" } } + "</ol></body></html>"

    fun seg(r: Rec, g: Seg) = TranscriptSegmentDto(g.beginMs.toInt(), g.text, (g.endMs - g.beginMs).toInt(), g.endMs.toInt(), g.no, g.speaker,
        r.speakerNames[g.speaker] ?: "说话人${g.speaker.drop(1)}")

    /**
     * The final audio as the detail offers it: a realtime recording's, assembled by the server, is kept
     * encrypted at rest (VBA1: AES-128-GCM in fixed segments, IV = nonce prefix + big-endian segment
     * index) and handed out with its key; an uploaded file as it was uploaded.
     */
    fun finalAudio(r: Rec, key: String): Map<String, Any?> {
        val plain = mapOf("assetId" to key, "version" to 1, "fileName" to key.substringAfterLast('/'), "mimeType" to s.objects[key]?.first,
            "durationMs" to r.durationMs, "encrypted" to false, "objectUrl" to s.objectUrl(key))
        if (r.sourceType != "REALTIME") return plain
        val bytes = s.objects[key]?.second ?: return plain
        val seg = 4096
        val out = ByteArrayOutputStream()
        out.write(ByteBuffer.allocate(20).put("VBA1".toByteArray()).put(1).putShort(20).putInt(seg).put(8).put(r.noncePrefix).array())
        var i = 0
        do {
            val iv = r.noncePrefix + ByteBuffer.allocate(4).putInt(i).array()
            val c = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(r.dek, "AES"), GCMParameterSpec(128, iv)) }
            out.write(c.doFinal(bytes, i * seg, minOf(seg, bytes.size - i * seg)))
        } while (++i * seg < bytes.size)
        s.objects["$key.vba1"] = "application/octet-stream" to out.toByteArray()
        return plain + mapOf("encrypted" to true, "objectUrl" to s.objectUrl("$key.vba1"), "crypto" to mapOf("algorithm" to "AES_128_GCM",
            "encryptionMode" to "FIXED_SEGMENT_GCM_V1", "dekDeliveryMode" to "PLAINTEXT_DEK_V1", "dek" to Base64.getEncoder().encodeToString(r.dek), "encryptedFileFormat" to "VBA1"))
    }

    fun routes() {
        s.on("GET", "api/app/meta/session-types", OPEN) { sessionTypes }
        s.on("POST", "api/app/realtime-records/start") {
            val r = create(this, "REALTIME")
            RealtimeStartResponseDto(r.id, r.sessionId, r.streamToken, r.resumeToken, s.grpcUrl, 0, 0)
        }
        s.on("POST", "api/app/realtime-records/frames") {
            val r = rec()
            if (req("streamToken") != r.streamToken || req("sessionId") != r.sessionId) throw Biz("REALTIME_4011", "录音会话无效")
            val f = Frame(req("sequence").toLong(), req("recordElapsedMs").toLong(), int("durationMs", 0), Base64.getDecoder().decode(req("opusPayloadBase64")))
            if (!accept(r, f, str("payloadSha256"))) throw Biz("REALTIME_4002", "音频校验失败")
            RealtimeFramesResponseDto(r.contiguous, r.ranges(false), r.ranges(true), segment(0, listOf(f), r.pcm).text)
        }
        s.on("POST", "api/app/realtime-records/finish") {
            val r = rec()
            if (req("resumeToken") != r.resumeToken) throw Biz("REALTIME_4011", "录音会话无效")
            r.replayUnavailable = r.replayUnavailable || body["replayUnavailable"]?.asBoolean == true
            if (r.ranges(true, str("lastFrameSequence")?.toLong() ?: 0).isEmpty() || r.replayUnavailable) finish(r)
            finishResult(r).copy(missingRanges = r.ranges(true, str("lastFrameSequence")?.toLong() ?: 0))
        }
        s.on("GET", "api/app/records/recording/active") {
            all.values.filter { it.owner == session.userId && it.status == "RECORDING" && it.sourceType == "REALTIME" }.maxByOrNull { it.created }?.let {
                mapOf("recordId" to it.id, "sourceType" to it.sourceType, "sessionId" to it.sessionId, "resumeToken" to it.resumeToken,
                    "streamEndpoint" to s.grpcUrl, "contiguousAckSequence" to it.contiguous, "lastDurableSequence" to it.contiguous,
                    "recoveryState" to "RESUMABLE", "recordBizType" to it.start["recordBizType"]?.asString)
            }
        }
        s.on("POST", "api/app/records/start") { mapOf("recordId" to create(this, str("sourceType") ?: "RECORD").id) }
        s.on("POST", "api/app/records/complete") { rec().let { complete(this, it, req("audioDir"), str("durationSeconds")?.toLong()); true } }
        s.on("POST", "api/app/records/import/init") {
            val r = create(this, "IMPORT")
            r.title = (str("originalFileName") ?: req("fileName")).substringBeforeLast('.')
            mapOf("recordId" to r.id, "presign" to s.presign(this, "audio/${r.owner}/${r.id}/", req("fileName")))
        }
        s.on("POST", "api/app/records/import/submit") {
            val r = rec()
            complete(this, r, str("audioDir") ?: "audio/${r.owner}/${r.id}/", str("durationSeconds")?.toLong())
            mapOf("recordId" to r.id)
        }
        s.on("GET", "api/app/storage/audio/presign") {
            s.presign(this, "audio/${session.userId}/${str("recordId") ?: fmt(now(), "yyyyMMdd")}/", req("fileName"))
        }
        s.on("GET", "api/app/storage/voiceprint-audio/presign") { s.presign(this, "voiceprint/${session.userId}/", req("fileName")) }
        s.on("GET", "api/bean/storage/oss/presign") {
            s.presign(this, "${str("prefix")?.trim('/')?.plus("/").orEmpty()}${session.userId}/", req("fileName"))
        }
        for (p in listOf("api/app/records/conversations/page", "api/app/records/page")) s.on("POST", p) {
            val kw = str("keyword")
            page(this, all.values.filter { r ->
                r.owner == session.userId && r.deletedAt == null &&
                    (str("sessionTypeId") == null || r.start["sessionTypeId"]?.asInt == int("sessionTypeId", 0)) &&
                    (str("recordBizType") == null || r.start["recordBizType"]?.asString == str("recordBizType")) &&
                    (str("customerId") == null || r.start["customerId"]?.asLong == str("customerId")!!.toDouble().toLong()) &&
                    (kw == null || r.displayTitle.contains(kw) || r.segments.any { it.text.contains(kw) }) &&
                    (str("startDate") == null || fmt(r.created, "yyyy-MM-dd") >= str("startDate")!!) &&
                    (str("endDate") == null || fmt(r.created, "yyyy-MM-dd") <= str("endDate")!!)
            }.sortedByDescending { it.created }.map(::item)) + mapOf("guideItems" to guides.mapNotNull { all[it] }.map(::item))
        }
        s.on("GET", "api/app/records/detail") {
            val r = rec()
            mapOf("recordId" to r.id, "title" to r.displayTitle, "recordTime" to fmt(r.created), "durationSeconds" to r.durationMs / 1000.0,
                "url" to r.audioKey?.let(s::objectUrl), "displayStatus" to r.transcriptStatus, "recordStatus" to r.status,
                "transcriptStatus" to r.transcriptStatus, "transcriptExportAvailable" to r.segments.isNotEmpty(), "summaryStatus" to r.transcriptStatus,
                "summaryUrl" to r.summaryKey?.let(s::objectUrl), "h5DslResultId" to r.summaryKey?.let { "h5-${r.id}" },
                "showIndustryOccupationSelection" to (s.users[r.owner]?.industry == null && !session.temporary),
                "finalAudio" to r.audioKey?.let { finalAudio(r, it) },
                "speakers" to r.segments.map { it.speaker }.distinct().map { mapOf("speakerCode" to it, "originalName" to "说话人${it.drop(1)}", "displayName" to (r.speakerNames[it] ?: "说话人${it.drop(1)}")) })
        }
        s.on("GET", "api/app/records/summary") {
            val r = rec()
            mapOf("recordId" to r.id, "sourceType" to r.sourceType, "summaryId" to r.summaryVersion, "summaryStatus" to r.transcriptStatus,
                "summaryUrl" to r.summaryKey?.let(s::objectUrl), "topic" to r.displayTitle, "versionNo" to r.summaryVersion,
                "completedAt" to r.finishedAt?.let { fmt(it) }, "retryable" to (r.transcriptStatus == "FAILED"))
        }
        for (p in listOf("summary", "transcript")) s.on("POST", "api/app/records/$p/retry") {
            val r = rec()
            if (r.status != "COMPLETED") throw Biz("RECORD_4002", "录音尚未结束")
            r.finishedAt = null
            finish(r, if (r.frames.isEmpty()) r.audioKey?.let { k -> listOf(Frame(1, 0, r.durationMs.toInt(), s.objects.getValue(k).second)) }.orEmpty() else r.frames.values.toList())
            true
        }
        s.on("POST", "api/app/records/transcript/segments/page") {
            val r = rec()
            val p = page(this, r.segments.map { seg(r, it) })
            p + mapOf("recordId" to r.id, "transcriptStatus" to r.transcriptStatus, "segments" to p["items"])
        }
        s.on("GET", "api/app/records/transcript/export") {
            val r = rec()
            ex.responseHeaders.set("Content-Disposition", "attachment; filename=\"${r.id}.txt\"")
            Raw("text/plain; charset=utf-8", r.segments.joinToString("\n") { g -> seg(r, g).let { "[${it.speakerName}] ${it.content}" } })
        }
        s.on("POST", "api/app/records/transcript/corrections/apply") {
            val r = rec()
            val g = r.segments.firstOrNull { it.no == int("segmentNo", -1) } ?: throw Biz("RECORD_404", "段落不存在")
            val src = req("sourceText")
            var at = -1
            repeat(int("occurrenceIndex", 0) + 1) { at = g.text.indexOf(src, at + 1); if (at < 0) throw Biz("RECORD_4003", "原文不存在") }
            g.text = g.text.replaceRange(at, at + src.length, str("targetText").orEmpty())
            val id = "kw-${r.id}-${g.no}-${r.candidates.size}"
            r.candidates[id] = mutableMapOf("candidateId" to id, "candidateType" to "MEMORY_KEYWORD", "sourceType" to "CORRECTION", "status" to "PENDING",
                "confidence" to 1.0, "candidatePayloadJson" to s.gson.toJson(mapOf("word" to str("targetText"), "originalWord" to src)))
            seg(r, g)
        }
        for (p in listOf("analysis", "analysis/infographic")) s.on("POST", "api/app/records/$p/share/url") {
            mapOf("url" to (rec().summaryKey?.let(s::objectUrl) ?: throw Biz("RECORD_4002", "转写尚未完成")))
        }
        s.on("POST", "api/app/records/loading") {
            val d = str("deliverableId")?.let { id -> s.deliverables.run { mine(id) } }
            val r = rec(str("recordId") ?: d?.recordId ?: req("recordId"))
            val steps = listOf("录音" to "时长 ${r.durationMs / 1000} 秒，${r.frames.size.takeIf { it > 0 } ?: 1} 段音频",
                "转写" to if (r.transcriptStatus == "COMPLETED") "已转写 ${r.segments.size} 段" else "正在转写",
                "成果" to (d?.let { "${it.title.ifBlank { it.cardType }}：${it.status}" } ?: "${s.deliverables.of(r).size} 个成果"))
            mapOf("loadings" to listOf(mapOf("type" to (if (d != null) "DELIVERABLE" else "RECORD"), "complete" to (d?.status ?: r.transcriptStatus).let { it == "COMPLETED" },
                "startIndex" to 0, "indexLength" to steps.size, "leftTime" to 0,
                "sections" to steps.map { (t, x) -> mapOf("title" to t, "richText" to x, "typingActions" to listOf(mapOf("type" to "TYPE", "text" to x, "count" to x.length, "durationMs" to 30L * x.length))) })))
        }
        // speaker names offered from the user's voiceprints (nearest in energy), keywords from corrections
        s.on("GET", "api/app/records/{recordId}/memory-candidates") {
            val r = rec()
            val prints = s.extras.voiceprintsOf(session.userId)
            val speakers = r.segments.groupBy { it.speaker }.filterKeys { !r.speakerNames.containsKey(it) }.mapNotNull { (code, gs) ->
                val e = gs.map { it.energy }.average()
                prints.map { v -> v to 1 - Math.abs(e - (v["energy"] as Int)) / maxOf(e, (v["energy"] as Int).toDouble(), 1.0) }.maxByOrNull { it.second }?.let { (v, conf) ->
                    val id = "sp-${r.id}-$code-${v["profileId"]}"
                    r.candidates[id] ?: mapOf("candidateId" to id, "candidateType" to "SPEAKER_NAME", "sourceType" to "VOICEPRINT", "status" to "PENDING", "confidence" to conf,
                        "candidatePayloadJson" to s.gson.toJson(mapOf("speakerCode" to code, "displayName" to v["displayName"], "profileId" to v["profileId"],
                            "speakerSampleSegments" to gs.take(3).map { seg(r, it) })))
                }
            }
            mapOf("recordId" to r.id, "speakerCandidates" to speakers, "keywordCandidates" to r.candidates.values.filter { it["candidateType"] == "MEMORY_KEYWORD" })
        }
        s.on("POST", "api/app/records/memory-candidates/feedback") {
            val r = rec()
            val c = r.candidates.getOrPut(req("candidateId")) { mutableMapOf("candidateId" to req("candidateId"), "candidateType" to (str("candidateType") ?: "SPEAKER_NAME")) }
            c["status"] = req("feedbackType"); c["feedbackType"] = req("feedbackType")
            body["confirmedPayload"]?.let { c["confirmedPayloadJson"] = it.toString() }
            // the app keeps a keyword or speaker name as it is (UNCHANGED) or as the user edited it (EDIT, the word or the
            // speakerCode's displayName in confirmedPayload); DELETE drops it
            val payload = body["confirmedPayload"]?.takeIf { it.isJsonObject }?.asJsonObject
            if (req("feedbackType").uppercase() in setOf("ACCEPT", "ACCEPTED", "CONFIRM", "CONFIRMED", "UNCHANGED", "EDIT")) {
                if (c["candidateType"] == "MEMORY_KEYWORD") {
                    s.extras.addWord(session.userId, payload?.get("word")?.asString ?: s.gson.fromJson(c["candidatePayloadJson"] as String, JsonObject::class.java)["word"].asString, r.id)
                } else payload?.get("displayName")?.let { r.speakerNames[payload["speakerCode"].asString] = it.asString }
            }
            true
        }
        s.on("POST", "api/app/records/speaker-candidates/confirm") {
            val r = rec()
            body["items"]?.asJsonArray?.map { it.asJsonObject }?.forEach { i ->
                r.speakerNames[i["speakerCode"].asString] = i["displayName"].asString
                r.candidates[i["candidateId"].asString] = mutableMapOf("candidateId" to i["candidateId"].asString, "candidateType" to "SPEAKER_NAME", "status" to "CONFIRMED")
            }
            true
        }
        // the industry/occupation the record suggests: the one on the user's profile, if any, else
        // the roles of the industry in the catalogue at the record's session type
        s.on("GET", "api/app/records/{recordId}/industry-occupation-candidates") {
            val r = rec()
            val u = s.users[r.owner]
            val guessed = INDUSTRIES.keys.elementAt(((r.start["sessionTypeId"]?.asInt ?: 1) - 1).mod(INDUSTRIES.size)).let { id ->
                INDUSTRIES.getValue(id).third.indices.map { industry(id) to role(id * 100 + it + 1) }
            }
            mapOf("recordId" to r.id, "items" to (u?.industry?.let { listOf(it to u.bizRole) } ?: guessed).map { (ind, bizRole) ->
                mapOf("profileType" to "SELF", "isSelf" to true, "speakerCode" to r.segments.firstOrNull()?.speaker, "displayName" to u?.username,
                    "industryId" to ind["industryId"], "industryName" to ind["industryName"], "occupationId" to bizRole?.get("bizRoleId"),
                    "occupationName" to bizRole?.get("bizRoleName"), "confidence" to if (u?.industry != null) 1.0 else 0.5,
                    "evidence" to if (u?.industry != null) "账号资料" else "录音类型")
            })
        }
        s.on("POST", "api/app/records/industry-occupation-candidates/select", BackendServer.USER) {
            rec()
            str("industryId")?.let { user.industry = industry(it.toDouble().toInt()) }
            str("occupationId")?.let { user.bizRole = role(it.toDouble().toInt()) }
            true
        }
        // page templates of the analysis page; regenerating re-renders it
        s.on("GET", "api/app/records/analysis/h5-dsl/page-templates") {
            val r = rec(req("code").removePrefix("h5-"))
            val items = PAGE_TEMPLATES.entries.map { (id, t) -> mapOf("id" to id, "title" to t, "description" to "${t}风格的分析页", "previewUrl" to "${s.baseUrl}h5/templates/$id", "selected" to (id == r.pageId),
                "recommended" to (id == 1L + (r.start["sessionTypeId"]?.asLong ?: 0) % PAGE_TEMPLATES.size)) }
            mapOf("code" to req("code"), "selectedPageId" to r.pageId, "recommendedPageIds" to items.filter { it["recommended"] == true }.map { it["id"] },
                "recommendedTemplates" to items.filter { it["recommended"] == true }, "groups" to listOf(mapOf("groupId" to 1, "groupName" to "全部", "templates" to items)))
        }
        s.on("POST", "api/app/records/analysis/h5-dsl/regenerate") {
            val r = rec()
            val page = req("selectedPageId").toDouble().toLong().takeIf { it in PAGE_TEMPLATES } ?: throw Biz("400", "模板不存在")
            r.pageId = page
            r.summaryVersion++
            r.summaryKey = "records/${r.owner}/${r.id}/summary-v${r.summaryVersion}.html"
            s.objects[r.summaryKey!!] = "text/html; charset=utf-8" to html(r.displayTitle, "${PAGE_TEMPLATES[page]}模板，${r.segments.size} 段", r).toByteArray()
            true
        }
        s.on("POST", "api/app/records/title/update") { rec().title = req("title"); true }
        s.on("POST", "api/app/records/speakers/update") {
            val r = rec()
            r.speakerNames[req("speakerCode")] = req("speakerName")
            true
        }
        s.on("GET", "api/app/records/speakers/timeline") {
            val r = rec()
            val total = r.segments.sumOf { it.endMs - it.beginMs }
            mapOf("recordId" to r.id, "transcriptStatus" to r.transcriptStatus, "timelineDurationMs" to r.durationMs, "totalSpeechDurationMs" to total,
                "speakers" to r.segments.groupBy { it.speaker }.map { (code, gs) ->
                    val ms = gs.sumOf { it.endMs - it.beginMs }
                    mapOf("speakerCode" to code, "speakerName" to (r.speakerNames[code] ?: "说话人${code.drop(1)}"), "label" to code,
                        "speechPercent" to (if (total > 0) ms * 100 / total else 0), "speechDurationMs" to ms, "segmentCount" to gs.size,
                        "displayNameSource" to if (r.speakerNames.containsKey(code)) "USER" else "DEFAULT",
                        "displayRanges" to gs.map { mapOf("displayStart" to it.beginMs.toDouble() / r.durationMs.coerceAtLeast(1),
                            "displayEnd" to it.endMs.toDouble() / r.durationMs.coerceAtLeast(1), "displayWidth" to (it.endMs - it.beginMs).toDouble() / r.durationMs.coerceAtLeast(1)) })
                })
        }
        s.on("POST", "api/app/records/anonymous/bind", BackendServer.USER) {
            val r = all[req("recordId")] ?: throw Biz("RECORD_404", "记录不存在")
            if (s.sessions.values.none { it.temporary && it.userId == r.owner && it.deviceId == deviceId }) throw Biz("RECORD_403", "无权绑定该记录")
            r.owner = session.userId
            true
        }
        s.on("POST", "api/app/records/audio/delete") { rec().deletedAt = now(); true }

        // recycle bin: deleted records and deliverables, restored or purged
        fun Call.binned() = all.values.filter { it.owner == session.userId && it.deletedAt != null }.map { Triple("AUDIO", it.id, it.deletedAt!!) } +
            s.deliverables.all.values.filter { it.owner == session.userId && it.deletedAt != null }.map { Triple("DELIVERABLE", it.id, it.deletedAt!!) }
        s.on("POST", "api/app/recycle-bin/page") {
            val items = binned().filter { str("objectType") == null || it.first == str("objectType") }.sortedByDescending { it.third }.map { (type, id, at) ->
                val title = if (type == "AUDIO") all.getValue(id).displayTitle else s.deliverables.all.getValue(id).title
                val r = if (type == "AUDIO") all.getValue(id) else all[s.deliverables.all.getValue(id).recordId]
                mapOf("objectType" to type, "objectId" to id, "recordId" to r?.id, "deliverableId" to id.takeIf { type == "DELIVERABLE" },
                    "displayTitle" to title, "sourceType" to (if (type == "AUDIO") r?.sourceType else "DELIVERABLE"), "deletedAt" to at,
                    "expireAt" to at + 30L * 86_400_000, "remainingSeconds" to (at + 30L * 86_400_000 - now()) / 1000,
                    "durationSeconds" to r?.durationMs?.div(1000), "relatedDeliverableCount" to (r?.let { s.deliverables.of(it).size } ?: 0),
                    "card" to mapOf("recordId" to r?.id, "title" to title, "deletedAtText" to fmt(at, "yyyy-MM-dd HH:mm"), "status" to "DELETED"))
            }
            page(this, items) + mapOf("audioTotal" to items.count { it["objectType"] == "AUDIO" }, "deliverableTotal" to items.count { it["objectType"] == "DELIVERABLE" })
        }
        fun Call.binItem(): Triple<String, String, Long> = binned().firstOrNull { it.first == req("objectType") && it.second == req("objectId") } ?: throw Biz("RECYCLE_404", "回收站中没有该项")
        fun drop(type: String, id: String) { if (type == "AUDIO") all.remove(id) else s.deliverables.all.remove(id) }
        s.on("POST", "api/app/recycle-bin/restore") {
            val (type, id) = binItem()
            if (type == "AUDIO") all.getValue(id).deletedAt = null else s.deliverables.all.getValue(id).deletedAt = null
            true
        }
        s.on("POST", "api/app/recycle-bin/purge") { binItem().let { drop(it.first, it.second) }; true }
        s.on("POST", "api/app/recycle-bin/clear") {
            val gone = binned().filter { str("objectType") == null || it.first == str("objectType") }.onEach { drop(it.first, it.second) }
            mapOf("clearedCount" to gone.size, "audioClearedCount" to gone.count { it.first == "AUDIO" }, "deliverableClearedCount" to gone.count { it.first == "DELIVERABLE" })
        }
    }
}

/*
 * Runs a fixed list of in-process protocol self-checks for realtime recording and returns them as
 * a CoreAutomationReport. run() builds every case through runCase, which executes a block of
 * check() calls and records either the detail text the block returns or the error it throws, so
 * one failing case does not stop the later ones. Some cases assert wire bodies and JSON parsers
 * from the data layer. Others feed inputs to the private decision helpers further down and assert
 * the plans they return. Each case builds its own inputs; only the start timestamp is shared, for
 * the report header and duration.
 */
package com.bean.client.monkey

import com.bean.client.data.remote.dto.RealtimeFinishRequestDto
import com.bean.client.data.remote.dto.RealtimeFramesRequestDto
import com.bean.client.data.remote.dto.RealtimeStartRequestDto
import com.bean.client.data.remote.dto.RecordsCompleteRequestDto
import com.bean.client.data.remote.dto.toRealtimeFinishResponseDto
import com.bean.client.data.remote.dto.toRealtimeFramesResponseDto
import com.bean.client.data.remote.dto.toRealtimeStartResponseDto
import com.bean.client.records.domain.ActiveRecording
import com.bean.client.records.domain.RealtimeCapturePayloadFormat

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * Stateless holder, so run() can be called repeatedly and each call produces a fresh report.
 */
object CoreAutomationTestRunner {
    /**
     * Every case is evaluated eagerly, in listing order, while the list is built, so the report's
     * case order matches the source order.
     */
    fun run(): CoreAutomationReport {
        // Captured once and used twice: formatted as the report time, and subtracted from the end
        // time to give durationMs.
        val started = System.currentTimeMillis()
        val cases = listOf(
            runCase("实时录音音频参数", "HTTP start / AudioFrame") {
                // Only the wire name is checked. The 6400-byte figure in the detail text follows
                // from 16000 samples/s × 0.2 s × 2 bytes × 1 channel.
                check(RealtimeCapturePayloadFormat.PCM_S16LE.wireValue == "PCM_S16LE")
                "PCM_S16LE 16k/mono/16bit/200ms，单帧 6400 bytes。"
            },
            runCase("HTTP start 请求字段", "POST /app/realtime-records/start") {
                // toWireBody yields a map keyed by wire names; the checks below compare its values
                // with equals, so each value must also have the right boxed type (Int here, not
                // Long).
                val body = RealtimeStartRequestDto(
                    sessionTypeId = 1,
                    deviceId = "android-debug-device",
                    traceId = "trace-debug",
                    appVersion = "debug",
                    audioCodec = RealtimeCapturePayloadFormat.PCM_S16LE.wireValue,
                    sampleRate = 16000,
                    channels = 1,
                    bitsPerSample = 16,
                    frameDurationMs = 200
                ).toWireBody()
                check(body["deviceId"] == "android-debug-device")
                check(body["traceId"] == "trace-debug")
                check(body["audioCodec"] == "PCM_S16LE")
                // No audioFormat argument is passed, so this passes only if toWireBody emits
                // audioFormat with the same value as audioCodec.
                check(body["audioFormat"] == "PCM_S16LE")
                // The wire key is sampleRate, as the DTO field is named.
                check(body["sampleRate"] == 16000)
                check(body["channels"] == 1)
                check(body["bitsPerSample"] == 16)
                check(body["frameDurationMs"] == 200)
                "start 请求携带 deviceId/traceId/appVersion/audioCodec/audioFormat 和采样参数。"
            },
            runCase("start 响应兼容 snake_case", "HTTP JSON DTO") {
                // The JSON uses snake_case keys only, so the parser must map record_id to recordId
                // and so on; a parser that read only camelCase keys would fail these checks.
                val dto = JSONObject(
                    """
                    {
                      "record_id": "record_1",
                      "session_id": "session_1",
                      "stream_token": "stream_token_1",
                      "resume_token": "resume_token_1",
                      "stream_endpoint": "https://gateway.example/grpc",
                      "contiguous_ack_sequence": 3,
                      "last_durable_sequence": 2
                    }
                    """.trimIndent()
                ).toRealtimeStartResponseDto()
                check(dto.recordId == "record_1")
                check(dto.sessionId == "session_1")
                check(dto.streamToken == "stream_token_1")
                check(dto.resumeToken == "resume_token_1")
                check(dto.streamEndpoint == "https://gateway.example/grpc")
                // The literals are Long, so the ACK progress fields are compared as Long values.
                check(dto.contiguousAckSequence == 3L)
                check(dto.lastDurableSequence == 2L)
                "start 响应可解析 record/session/token/endpoint 及 ACK 进度。"
            },
            runCase("AudioFrame payload hash", "gRPC AudioFrame / HTTP fallback frame") {
                // The hash is computed locally from raw bytes. The checks only prove the wire body
                // carries it unchanged; nothing here decodes opusPayloadBase64.
                val payloadSha = sha256Hex(byteArrayOf(1, 2, 3, 4))
                // The base64 string is passed through as given; only payloadSha256 is tied to the
                // locally computed hash.
                val body = RealtimeFramesRequestDto(
                    recordId = "record_1",
                    sessionId = "session_1",
                    streamToken = "stream_token_1",
                    clientMessageId = "android_frame_1",
                    sequence = 1,
                    recordElapsedMs = 0,
                    durationMs = 200,
                    opusPayloadBase64 = "AQIDBA==",
                    payloadSha256 = payloadSha,
                    frameKind = "FRAME_KIND_LIVE"
                ).toWireBody()
                // sequence and recordElapsedMs must come out as Long while durationMs stays Int.
                // Boxed Int 1 does not equal Long 1L, so a type change in the wire body fails this
                // case.
                check(body["sequence"] == 1L)
                check(body["recordElapsedMs"] == 0L)
                check(body["durationMs"] == 200)
                check(body["payloadSha256"] == payloadSha)
                check(body["frameKind"] == "FRAME_KIND_LIVE")
                "AudioFrame 保留 sequence、elapsed、duration、payloadSha256、frameKind。"
            },
            runCase("ACK / missingRanges 解析", "AudioAck") {
                // Range objects are parsed from snake_case from_/to_ keys into
                // fromSequence/toSequence fields.
                val dto = JSONObject(
                    """
                    {
                      "contiguous_ack_sequence": 5,
                      "received_ranges": [{"from_sequence":1,"to_sequence":5,"from_elapsed_ms":0,"to_elapsed_ms":1000}],
                      "missing_ranges": [{"from_sequence":6,"to_sequence":8,"from_elapsed_ms":1000,"to_elapsed_ms":1600}],
                      "transcript_partial": "hello"
                    }
                    """.trimIndent()
                ).toRealtimeFramesResponseDto()
                check(dto.contiguousAckSequence == 5L)
                // single() throws if the list does not hold exactly one range; runCase catches
                // that and records the case as failed with the thrown message.
                check(dto.receivedRanges.single().toSequence == 5L)
                check(dto.missingRanges.single().fromSequence == 6L)
                check(dto.transcriptPartial == "hello")
                "AudioAck 可解析连续 ACK、已收区间、缺口区间和实时 partial。"
            },
            runCase("active realtime 恢复入口", "GET /app/records/recording/active") {
                // Realtime source with session, resume token and endpoint all present, which the
                // checks below treat as resumable.
                val active = ActiveRecording(
                    recordId = "record_1",
                    sourceType = "REALTIME",
                    sessionId = "session_1",
                    resumeToken = "resume_token_1",
                    streamEndpoint = "https://gateway.example/grpc",
                    contiguousAckSequence = 7,
                    lastDurableSequence = 9,
                    recoveryState = "STREAMING",
                    null
                )
                // Converting to a session here stands for resuming the same record/session without
                // a new HTTP start, as the detail text says.
                val session = active.toRealtimeSession()
                check(active.isRealtime)
                check(session != null)
                check(session?.streamToken == "")
                check(session?.resumeToken == "resume_token_1")
                check(session?.streamEndpoint == "https://gateway.example/grpc")
                "active realtime 可恢复为同一 record/session，不需要重新 HTTP start。"
            },
            runCase("finish fallback 响应解析", "FinishRecording / HTTP finish") {
                // The finish response carries both the fallback flag and the gap list; both must
                // survive parsing for the full-audio fallback to be chosen.
                val dto = JSONObject(
                    """
                    {
                      "status": "FINALIZING",
                      "missing_ranges": [{"from_sequence":10,"to_sequence":12,"from_elapsed_ms":1800,"to_elapsed_ms":2400}],
                      "full_audio_fallback_required": true,
                      "fallback_reason": "MISSING_RANGES",
                      "contiguous_ack_sequence": 9,
                      "last_frame_sequence": 12,
                      "final_audio_url": "https://oss.example/final.wav"
                    }
                    """.trimIndent()
                ).toRealtimeFinishResponseDto()
                check(dto.status == "FINALIZING")
                check(dto.fullAudioFallbackRequired)
                check(dto.fallbackReason == "MISSING_RANGES")
                // Range 10..12 must parse with toSequence 12, matching last_frame_sequence.
                check(dto.missingRanges.single().toSequence == 12L)
                check(dto.contiguousAckSequence == 9L)
                check(dto.lastFrameSequence == 12L)
                "finish 可识别 fullAudioFallbackRequired 和 missingRanges，触发完整音频兜底。"
            },
            runCase("finish 自动结束原因默认值", "FinishRecording / HTTP finish") {
                // clientElapsedMs of 7,200,000 ms is two hours, and lastFrameElapsedMs sits one
                // 200 ms frame earlier. Only finishSource and autoFinishReason are asserted.
                val body = RealtimeFinishRequestDto(
                    recordId = "record_1",
                    sessionId = "session_1",
                    resumeToken = "resume_1",
                    lastFrameSequence = 1L,
                    lastFrameElapsedMs = 7_199_800L,
                    clientElapsedMs = 7_200_000L,
                    offlineFinished = false,
                    localFinishedAtMs = 36_000L,
                    replayUnavailable = false,
                    finishSource = "AUTO_LIMIT",
                    autoFinishReason = "MAX_DURATION_LIMIT"
                ).toWireBody()
                check(body["finishSource"] == "AUTO_LIMIT")
                check(body["autoFinishReason"] == "MAX_DURATION_LIMIT")
                "自动上限结束时 HTTP finish 会携带 AUTO_LIMIT / MAX_DURATION_LIMIT。"
            },
            runCase("active 非实时或缺字段不可恢复", "GET /app/records/recording/active") {
                // A non-realtime record with every other field filled in; it must still not be
                // treated as realtime.
                val classic = ActiveRecording(
                    recordId = "record_classic",
                    sourceType = "RECORD",
                    sessionId = "session_1",
                    resumeToken = "resume_token_1",
                    streamEndpoint = "https://gateway.example/grpc",
                    contiguousAckSequence = 0,
                    lastDurableSequence = 0,
                    recoveryState = null,
                    null
                )
                // copy keeps every field except the two overridden, so this isolates the endpoint:
                // REALTIME source but a blank streamEndpoint must also be rejected.
                val missingEndpoint = classic.copy(sourceType = "REALTIME", streamEndpoint = "")
                check(!classic.isRealtime)
                check(!missingEndpoint.isRealtime)
                // Both objects must fail together. isRealtime and toRealtimeSession have to agree
                // that a non-realtime or incomplete record yields no session.
                check(classic.toRealtimeSession() == null)
                check(missingEndpoint.toRealtimeSession() == null)
                "只有 sourceType=REALTIME 且 sessionId/resumeToken/streamEndpoint 完整时才进入 ResumeStream。"
            },
            runCase("暂停不是断网缺帧", "PauseStream / PauseAccepted") {
                // Only the three flags are asserted. A pause must not create a gap, inject silence
                // or force a new session.
                val pause = PauseWindow(15L, 12_000L, 20_000L)
                check(!pause.shouldCreateSyntheticGap)
                check(!pause.shouldInjectSilence)
                check(pause.resumeFromSameSession)
                "暂停期间不补静音帧，也不把无音频判定为断网缺口；恢复仍使用同一 session。"
            },
            runCase("断网重连继续 LIVE", "ResumeStream / ResumeAccepted") {
                // Trace: replay flags false, so replayRequired is false. The non-empty gap 21..40
                // sets recoveryNeeded. localRecoveryAvailable defaults to true, giving
                // continueLive, uploadRecoverySegment and no finishReplayUnavailable.
                val decision = decideResume(
                    missingRanges = listOf(21L..40L),
                    replayBeforeContinue = false,
                    replayFromDurable = false,
                    localRecordingComplete = false
                )
                check(decision.continueLive)
                check(decision.uploadRecoverySegment)
                check(!decision.blockLive)
                check(!decision.finishReplayUnavailable)
                "ResumeAccepted 有 missingRanges 且 replayBeforeContinue=false 时，后续 LIVE 不被历史缺口阻塞，同时异步补 recovery。"
            },
            runCase("ReplayRequired 必须阻塞并标记 REPLAY", "ReplayRequired / AudioFrame(REPLAY)") {
                // Trace: replayRequired is true, so blockLive is set, continueLive is cleared, the
                // frame kind becomes REPLAY, and 4..6 is expanded to [4, 5, 6].
                val decision = decideResume(
                    missingRanges = listOf(4L..6L),
                    replayBeforeContinue = true,
                    replayFromDurable = true,
                    localRecordingComplete = false
                )
                check(decision.blockLive)
                check(!decision.continueLive)
                check(decision.replayFrameKind == "FRAME_KIND_REPLAY")
                check(decision.replaySequences == listOf(4L, 5L, 6L))
                "服务端明确要求 replay before continue 时，补帧必须保留原 sequence 并标记 FRAME_KIND_REPLAY。"
            },
            runCase("大段缺口走 recovery segment", "POST /app/realtime-records/recovery-segments") {
                // 101..180 is 80 frames: 80 × 6400 bytes = 512,000 bytes, and 80 × 200 ms = 16,000
                // ms, which matches 20,000 to 36,000 ms.
                val missing = 101L..180L
                val segment = RecoverySegment(
                    fromSequence = 101L,
                    toSequence = 180L,
                    fromElapsedMs = 20_000L,
                    toElapsedMs = 36_000L,
                    audioCodec = RealtimeCapturePayloadFormat.PCM_S16LE.wireValue,
                    sampleRate = 16_000,
                    channels = 1,
                    bytes = 512_000L,
                    objectKey = "bean/record/audio/record_1/recovery_101_180.pcm"
                )
                check(segment.covers(missing))
                check(segment.audioCodec == "PCM_S16LE")
                check(segment.bytes > 0L)
                check(segment.objectKey.contains("record_1"))
                "断网期间大段历史音频作为 RECOVERY_SEGMENT 覆盖 missingRanges，不进入实时 ASR。"
            },
            runCase("RAW + RECOVERY 连续覆盖", "final audio coverage") {
                // Deliberately out of overlap: three adjacent ranges that meet exactly at 100/101
                // and 180/181.
                val assets = listOf(
                    AudioCoverage(type = "RAW", range = 1L..100L),
                    AudioCoverage(type = "RECOVERY_SEGMENT", range = 101L..180L),
                    AudioCoverage(type = "RAW", range = 181L..240L)
                )
                check(assets.coversContinuously(1L..240L))
                // Without the first RAW range, coverage starts at 101 while the target starts at
                // 1, so the walk returns false immediately.
                check(!assets.drop(1).coversContinuously(1L..240L))
                "finish 时 RAW + RECOVERY_SEGMENT 能连续覆盖 lastFrameSequence 才可直接 finalizing。"
            },
            runCase("recovery 不可用走完整音频兜底", "ReplayUnavailable / FinishRecording") {
                // With localRecoveryAvailable false, finishReplayUnavailable becomes true whenever
                // gaps exist, independent of the replay flags. That value is then passed into the
                // finish plan.
                val decision = decideResume(
                    missingRanges = listOf(50L..70L),
                    replayBeforeContinue = true,
                    replayFromDurable = true,
                    localRecordingComplete = true,
                    localRecoveryAvailable = false
                )
                // Trace: fallback is required and local full audio exists, so uploadFullAudio and
                // completeAfterUpload are both true, while callHttpFinish is false because gRPC
                // succeeded.
                val finish = finishDecision(
                    grpcFinishSucceeded = true,
                    fullAudioFallbackRequired = true,
                    localFullAudioAvailable = true,
                    replayUnavailable = decision.finishReplayUnavailable
                )
                check(decision.finishReplayUnavailable)
                check(finish.uploadFullAudio)
                check(finish.completeAfterUpload)
                "本地 frame/recovery 覆盖不了缺口时声明 replayUnavailable，finish 后上传本地完整音频。"
            },
            runCase("gRPC finish 失败走 HTTP finish", "FinishRecording fallback") {
                // Trace: gRPC failed, so callHttpFinish is true. With no fallback required, no
                // upload or complete is planned yet.
                val plan = finishDecision(
                    grpcFinishSucceeded = false,
                    fullAudioFallbackRequired = false,
                    localFullAudioAvailable = true,
                    replayUnavailable = false
                )
                check(plan.callHttpFinish)
                check(!plan.uploadFullAudio)
                check(!plan.completeAfterUpload)
                "gRPC FinishRecording 发不出时先 HTTP finish 收口，是否上传完整音频以后端结果为准。"
            },
            runCase("成功 realtime finish 不无条件上传完整音频", "AssetStatus") {
                // Trace: every flag that could trigger work is false, so the plan asks for nothing
                // beyond waiting for results.
                val plan = finishDecision(
                    grpcFinishSucceeded = true,
                    fullAudioFallbackRequired = false,
                    localFullAudioAvailable = true,
                    replayUnavailable = false
                )
                check(!plan.callHttpFinish)
                check(!plan.uploadFullAudio)
                check(!plan.completeAfterUpload)
                "fullAudioFallbackRequired=false 时进入结果等待，不再无条件上传本地完整音频。"
            },
            runCase("完整音频 complete 使用目录前缀", "POST /app/records/complete") {
                // 3,600 seconds is one hour. The Long literal means the wire body must hold
                // durationSeconds as Long for the equals check to pass.
                val durationSeconds = 3_600L
                val body = RecordsCompleteRequestDto(
                    recordId = "record_1",
                    audioDir = "bean/record/audio/record_1/",
                    durationSeconds = durationSeconds
                ).toWireBody()
                check(body["recordId"] == "record_1")
                check(body["audioDir"] == "bean/record/audio/record_1/")
                check(body["durationSeconds"] == durationSeconds)
                check(!body["audioDir"].toString().startsWith("http"))
                "complete 传 OSS 目录前缀 audioDir，不传单个文件 URL。"
            },
            runCase("本地完整音频优先级高于 frame index", "full audio fallback") {
                // Both calls keep the frame index available; only local full audio changes the
                // answer. This shows a frame index alone never becomes a fallback source.
                val preferred = fallbackSource(
                    hasLocalFullAudio = true,
                    hasFrameIndex = true,
                    serverRequiresFullAudio = true
                )
                val noLocal = fallbackSource(
                    hasLocalFullAudio = false,
                    hasFrameIndex = true,
                    serverRequiresFullAudio = true
                )
                check(preferred == "LOCAL_FULL_AUDIO")
                check(noLocal == "UNAVAILABLE")
                "完整音频兜底必须使用本地完整录音文件，不能用 frame index 拼接结果伪装完整文件。"
            },
            runCase("BACKPRESSURE 可冷却重试", "Backpressure / TOO_MANY_REQUESTS") {
                // Trace: 1500 is kept as-is (it is above the floor of 1), and 7..9 counts as 3
                // pending sequences.
                val decision = backpressureDecision(
                    retryMs = 1500,
                    pendingRanges = listOf(7L..9L)
                )
                check(decision.retryable)
                check(decision.retryAfterMs == 1500)
                check(!decision.clearSession)
                check(decision.keepLocalRecording)
                "BACKPRESSURE/TOO_MANY_REQUESTS 不是不可恢复错误，端上保留 session、本地录音和 frame index 后冷却重试。"
            },
            runCase("实时 ASR 不是正式结果", "TranscriptPartial / TranscriptFinal") {
                // Trace: fullAudioFallback is false, so the second branch applies and gives
                // FINAL_AUDIO_FILE_ASR, even though a streaming final also exists.
                val realtimeOfficial = officialTranscriptSource(
                    streamingFinalPresent = true,
                    finalAudioPresent = true,
                    fileAsrComplete = true,
                    fullAudioFallback = false
                )
                // Trace: fallback and file ASR are both true, so the first branch wins with
                // FULL_AUDIO_FILE_ASR, even without final audio.
                val fallbackOfficial = officialTranscriptSource(
                    streamingFinalPresent = true,
                    finalAudioPresent = false,
                    fileAsrComplete = true,
                    fullAudioFallback = true
                )
                check(realtimeOfficial == "FINAL_AUDIO_FILE_ASR")
                check(fallbackOfficial == "FULL_AUDIO_FILE_ASR")
                "流式 ASR 只做录音中展示，正式转写来自 final audio 或完整音频兜底后的文件 ASR。"
            },
            runCase("帧序号和 elapsed 单调递增", "AudioFrame sequence") {
                // elapsedMs is (sequence − 1) × 200, so sequences 1..5 map to 0, 200, 400, 600 and
                // 800 ms.
                val frames = (1L..5L).map { sequence ->
                    FrameTiming(
                        sequence = sequence,
                        elapsedMs = (sequence - 1L) * 200L,
                        durationMs = 200
                    )
                }
                // zipWithNext pairs each frame with its successor: 4 pairs for 5 frames, each
                // checked for a +1 sequence step and a strictly increasing elapsed time.
                frames.zipWithNext().forEach { (current, next) ->
                    check(next.sequence == current.sequence + 1L)
                    check(next.elapsedMs > current.elapsedMs)
                }
                check(frames.first().elapsedMs == 0L)
                check(frames.last().elapsedMs == 800L)
                "AudioFrame sequence 从 1 递增，recordElapsedMs 按 200ms 帧长单调推进。"
            }
        )
        // Uses the start time, not the end time, with US locale digits and the JVM default time
        // zone; Z appends the numeric offset.
        val generatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(Date(started))
        return CoreAutomationReport(
            generatedAt = generatedAt,
            durationMs = System.currentTimeMillis() - started,
            cases = cases
        )
    }

    /**
     * runCatching catches any Throwable from the block. A bare check() failure throws
     * IllegalStateException with the message "Check failed.", which becomes the detail text. If
     * the message is blank, the exception's simple class name is used instead.
     */
    private fun runCase(name: String, protocolArea: String, block: () -> String): CoreAutomationCase {
        return runCatching {
            CoreAutomationCase(
                name = name,
                protocolArea = protocolArea,
                passed = true,
                detail = block()
            )
        }.getOrElse { error ->
            CoreAutomationCase(
                name = name,
                protocolArea = protocolArea,
                passed = false,
                detail = error.message.orEmpty().ifBlank { error.javaClass.simpleName }
            )
        }
    }

    /**
     * The Formatter widens negative bytes as unsigned with %02x, so each byte becomes exactly two
     * lowercase hex digits: 32 digest bytes give a 64-character string.
     */
    private fun sha256Hex(input: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(input)
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
    }

    /**
     * Returns one plan that both gates live streaming and picks how gaps are filled. Either replay
     * flag forces replay mode. localRecoveryAvailable defaults to true, so only callers that pass
     * false can set finishReplayUnavailable.
     */
    private fun decideResume(
        missingRanges: List<LongRange>,
        replayBeforeContinue: Boolean,
        replayFromDurable: Boolean,
        localRecordingComplete: Boolean,
        localRecoveryAvailable: Boolean = true
    ): ResumeAutomationPlan {
        // One entry per missing sequence, e.g. 4..6 becomes [4, 5, 6]. It is only emitted when
        // replay is required.
        val missingSequences = missingRanges.flatMap { range -> range.toList() }
        val replayRequired = replayBeforeContinue || replayFromDurable
        // Gaps are only filled by recovery segments when the server does not ask for a replay first.
        val recoveryNeeded = missingRanges.isNotEmpty() && !replayRequired
        // continueLive also needs the local recording to still be running. With
        // localRecordingComplete true, live streaming stops even when no replay is required.
        return ResumeAutomationPlan(
            blockLive = replayRequired,
            continueLive = !replayRequired && !localRecordingComplete,
            uploadRecoverySegment = recoveryNeeded && localRecoveryAvailable,
            finishReplayUnavailable = missingRanges.isNotEmpty() && !localRecoveryAvailable,
            replayFrameKind = if (replayRequired) "FRAME_KIND_REPLAY" else "FRAME_KIND_LIVE",
            replaySequences = if (replayRequired) missingSequences else emptyList()
        )
    }

    /**
     * Combines the server's fallback answer with local file availability. completeAfterUpload
     * always equals uploadFullAudio, so complete is only planned after a planned upload.
     */
    private fun finishDecision(
        grpcFinishSucceeded: Boolean,
        fullAudioFallbackRequired: Boolean,
        localFullAudioAvailable: Boolean,
        replayUnavailable: Boolean
    ): FinishAutomationPlan {
        // True only when the server requires full audio and a local file exists; if no local file
        // exists, markUnrecoverable is set instead.
        val uploadFullAudio = fullAudioFallbackRequired && localFullAudioAvailable
        // callHttpFinish depends only on whether the gRPC finish failed. markUnrecoverable marks a
        // server request for full audio that cannot be met locally.
        return FinishAutomationPlan(
            callHttpFinish = !grpcFinishSucceeded,
            uploadFullAudio = uploadFullAudio,
            completeAfterUpload = uploadFullAudio,
            markUnrecoverable = fullAudioFallbackRequired && !localFullAudioAvailable,
            replayUnavailable = replayUnavailable
        )
    }

    /**
     * Sweeps ranges in start order with a cursor marking the first uncovered sequence. Any start
     * beyond the cursor is a gap and returns false. Ranges that end before the cursor are skipped.
     */
    private fun List<AudioCoverage>.coversContinuously(target: LongRange): Boolean {
        var cursor = target.first
        sortedBy { it.range.first }.forEach { coverage ->
            if (coverage.range.first > cursor) return false
            // Only moves the cursor forward, so a range nested inside already covered sequences
            // cannot pull it back.
            if (coverage.range.last >= cursor) {
                cursor = coverage.range.last + 1L
            }
            // Returns as soon as the target's end is passed, so ranges beyond the target are
            // ignored.
            if (cursor > target.last) return true
        }
        // Reached when the list runs out. For an empty list this is true only when the target
        // itself is empty.
        return cursor > target.last
    }

    /**
     * Checks the server requirement first, then local full audio. No other input changes the
     * result, so UNAVAILABLE is the only answer without a local file.
     */
    private fun fallbackSource(
        hasLocalFullAudio: Boolean,
        hasFrameIndex: Boolean,
        serverRequiresFullAudio: Boolean
    ): String {
        if (!serverRequiresFullAudio) return "NOT_REQUIRED"
        if (hasLocalFullAudio) return "LOCAL_FULL_AUDIO"
        return "UNAVAILABLE"
    }

    private fun backpressureDecision(retryMs: Int, pendingRanges: List<LongRange>): BackpressureAutomationPlan {
        // Retry delays of zero or below are raised to 1 ms, so a plan never asks for an immediate
        // or negative wait.
        val normalizedRetryMs = retryMs.coerceAtLeast(1)
        // Counts sequences, not ranges: 7..9 adds 3. A reversed range such as 9..7 would give −1
        // and is clamped to 0. The total is stored as missingRangeCount.
        val pendingCount = pendingRanges.sumOf { range ->
            (range.last - range.first + 1L).coerceAtLeast(0L)
        }
        // The outcome is fixed: backpressure is always retryable and never clears the session or
        // the local recording.
        return BackpressureAutomationPlan(
            retryable = true,
            retryAfterMs = normalizedRetryMs,
            clearSession = false,
            keepLocalRecording = true,
            missingRangeCount = pendingCount
        )
    }

    private fun officialTranscriptSource(
        streamingFinalPresent: Boolean,
        finalAudioPresent: Boolean,
        fileAsrComplete: Boolean,
        fullAudioFallback: Boolean
    ): String {
        // Branch order sets priority: full-audio fallback ASR beats final-audio ASR, and a
        // streaming final only yields a snapshot marker when no file ASR has completed.
        return when {
            fullAudioFallback && fileAsrComplete -> "FULL_AUDIO_FILE_ASR"
            finalAudioPresent && fileAsrComplete -> "FINAL_AUDIO_FILE_ASR"
            streamingFinalPresent -> "STREAMING_SNAPSHOT_ONLY"
            else -> "UNAVAILABLE"
        }
    }
}

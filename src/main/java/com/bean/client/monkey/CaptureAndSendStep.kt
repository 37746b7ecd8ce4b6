/*
 * Starts a 16 kHz PcmRecorder whose chunk callback counts captured bytes, buffers each chunk in
 * the shared pcmBuffer and drains ready packets into the ASR stream, counting sent frames and
 * bytes. It then waits up to 15 seconds for FrameProgressWait to see 20 frames sent, and fails if
 * the callback recorded a stream error. Counters and the error slot live in the shared state, so
 * later steps and the summary string read the same values.
 */
package com.bean.client.monkey

import com.bean.client.asr.domain.AsrStreamController
import com.bean.client.audio.infra.PcmRecorder
import com.bean.client.monkey.RealtimeRecordingE2eProbe.RealtimeE2eState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withTimeout

internal class CaptureAndSendStep(
    private val probe: RealtimeRecordingE2eProbe,
    private val state: RealtimeE2eState,
    private val stream: AsrStreamController,
) {
    // Exposed so the caller can stop the recorder after the step.
    var recorder: PcmRecorder? = null
        private set

    suspend operator fun invoke(): String {
        val appContext = probe.context
        val scope = CoroutineScope(Dispatchers.IO)
        val config = probe.recordingCaptureConfig()
        recorder =
            PcmRecorder(
                context = appContext,
                scope = scope,
                sampleRate = 16_000,
                captureConfig = config,
                onPcmChunk = { buffer ->
                    state.capturedBytes.addAndGet(buffer.size.toLong())
                    if (state.pcmBuffer.enqueue(buffer)) {
                        // Drains until the buffer yields no packet or a send is refused, so one
                        // chunk can flush several packets.
                        while (true) {
                            val packet = state.pcmBuffer.nextPacketOrNull() ?: break
                            val sent = stream.sendAudio(packet)
                            if (sent) {
                                state.sentFrames.incrementAndGet()
                                state.sentBytes.addAndGet(packet.size.toLong())
                            } else {
                                // Put the unsent packet back at the head so it is retried with the next chunk.
                                if (!state.pcmBuffer.prepend(packet)) {
                                    state.lastStreamError.set("pcm packet requeue failed bytes=${packet.size}")
                                }
                                break
                            }
                        }
                    } else {
                        state.lastStreamError.set("pcm buffer overflow capturedBytes=${state.capturedBytes.get()}")
                    }
                },
                onRms = {},
            )
        // Fails the step unless start() returns true.
        check(recorder?.start() == true) { "Check failed." }
        withTimeout(15_000) {
            FrameProgressWait(
                state,
                stream,
            )()
        }
        // An error recorded during capture fails the step even when 20 frames were reached.
        state.lastStreamError.get()?.let { error(it) }
        return "capturedBytes=${state.capturedBytes.get()} sentFrames=${state.sentFrames.get()} sentBytes=${state.sentBytes.get()} " +
            "frameBytes=6400 sentSeq=${stream.sentFrameSequence()}。"
    }
}

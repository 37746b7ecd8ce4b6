/*
 * Holds warmup audio chunks in arrival order up to a byte cap, and counts the bytes it rejects
 * instead of storing them. Callers enqueue payloads, then drainMerged concatenates everything into
 * one batch and clears the queue and drop count. reset discards all state without producing a
 * batch.
 */
package com.bean.client.asr.domain

/**
 * warmup 阶段临时缓存用户音频，超出 maxBytes 的部分丢弃并计数。
 */
class AppStreamingAsrWarmupAudioBuffer(
    private val maxBytes: Int,
) {
    private val chunks = ArrayDeque<WarmupChunk>()
    private var queuedBytes = 0
    private var droppedBytes = 0

    init {
        require(maxBytes > 0) { "maxBytes must be > 0" }
    }

    fun reset() {
        chunks.clear()
        queuedBytes = 0
        droppedBytes = 0
    }

    fun enqueue(
        payload: ByteArray,
        elapsedMs: Long,
        durationMs: Int,
    ): AppStreamingAsrWarmupEnqueueResult {
        // Empty payloads are reported as accepted but add no chunk and change no counters.
        if (payload.isEmpty()) {
            return AppStreamingAsrWarmupEnqueueResult(
                accepted = true,
                queuedBytes = queuedBytes,
                droppedBytes = droppedBytes,
            )
        }
        // Chunks are rejected whole, never split: with maxBytes 100 and 80 queued, a 30-byte
        // payload adds 30 to droppedBytes and nothing is stored.
        if (payload.size > maxBytes || queuedBytes + payload.size > maxBytes) {
            droppedBytes += payload.size
            return AppStreamingAsrWarmupEnqueueResult(
                accepted = false,
                queuedBytes = queuedBytes,
                droppedBytes = droppedBytes,
            )
        }
        // copyOf stops later writes to the caller's array from changing queued audio.
        chunks.addLast(
            WarmupChunk(
                payload = payload.copyOf(),
                elapsedMs = elapsedMs.coerceAtLeast(0L),
                durationMs = durationMs.coerceAtLeast(1),
            ),
        )
        queuedBytes += payload.size
        return AppStreamingAsrWarmupEnqueueResult(
            accepted = true,
            queuedBytes = queuedBytes,
            droppedBytes = droppedBytes,
        )
    }

    fun drainMerged(): AppStreamingAsrWarmupAudioBatch? {
        // With nothing queued this returns null even after drops, so the drop count carries into
        // the next batch.
        if (queuedBytes <= 0) return null
        val merged = ByteArray(queuedBytes)
        var offset = 0
        var latestElapsedMs = 0L
        var durationMs = 0
        var chunkCount = 0
        while (chunks.isNotEmpty()) {
            val chunk = chunks.removeFirst()
            chunk.payload.copyInto(merged, destinationOffset = offset)
            offset += chunk.payload.size
            // elapsedMs takes the largest value seen, while durationMs sums each chunk's duration,
            // which is already at least 1.
            latestElapsedMs = maxOf(latestElapsedMs, chunk.elapsedMs)
            durationMs += chunk.durationMs
            chunkCount += 1
        }
        queuedBytes = 0
        val dropped = droppedBytes
        // Each drop is reported in one batch, and the count then restarts from zero.
        droppedBytes = 0
        return AppStreamingAsrWarmupAudioBatch(
            payload = merged,
            elapsedMs = latestElapsedMs,
            durationMs = durationMs.coerceAtLeast(1),
            chunkCount = chunkCount,
            droppedBytes = dropped,
        )
    }

    fun isEmpty(): Boolean = queuedBytes == 0

    private data class WarmupChunk(
        val payload: ByteArray,
        val elapsedMs: Long,
        val durationMs: Int,
    )
}

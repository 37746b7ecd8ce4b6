/*
 * Turns variable-size PCM chunks into exact 6400-byte packets and keeps at most 640000 bytes
 * queued. Producers call enqueue, and a consumer polls nextPacketOrNull until it returns null.
 * prepend puts bytes ahead of everything queued, and drainRemainder flushes the final short tail.
 * The chunk deque, the read offset into its head and the byte count are shared, so every public
 * method locks on this.
 */
package com.bean.client.asr.domain

import com.bean.client.asr.api.PcmPacketBuffer
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import javax.inject.Inject

/**
 * Batches continuous PCM into fixed 6400-byte packets, with a bounded backlog.
 */
class VolcPcmUploadBuffer @Inject constructor() : PcmPacketBuffer {

    /**
     * Chunks in arrival order, stored as passed without copying; only the head can be partly
     * consumed.
     */
    private val chunks = ArrayDeque<ByteArray>()
    /**
     * Bytes already read from chunks.first(); set back to 0 whenever the head is removed.
     */
    private var firstOffset = 0
    /**
     * Unread bytes across all chunks, which is their total size minus firstOffset.
     */
    private var queuedBytes = 0
    /** Observability: cumulative bytes accepted from [enqueue] since last [reset]. */
    private var totalEnqueuedBytes = 0L
    /** Observability: cumulative packets handed out by [nextPacketOrNull]. */
    private var emittedPackets = 0L
    /**
     * Backlog level that triggers the next warning; it starts at 51200, rises by 51200 each time
     * it is reached, and only reset lowers it.
     */
    private var nextBacklogLogThreshold = 50 * 1024

    @Synchronized
    override fun reset() {
        RecordingDiagnosticLogger.i(TAG, "event=reset queuedBytes=$queuedBytes totalEnqueuedBytes=$totalEnqueuedBytes emittedPackets=$emittedPackets")
        chunks.clear()
        firstOffset = 0
        queuedBytes = 0
        totalEnqueuedBytes = 0L
        emittedPackets = 0L
        nextBacklogLogThreshold = 50 * 1024
    }

    /**
     * Appends at the tail. A chunk that would push the backlog past 640000 bytes is rejected whole
     * with false, and nothing partial is stored.
     */
    override fun enqueue(chunk: ByteArray): Boolean {
        synchronized(this) {
            if (chunk.isEmpty()) return true
            if (queuedBytes + chunk.size > MAX_QUEUED_BYTES) {
                logBacklogOverflow(chunk.size)
                return false
            }
            chunks.addLast(chunk)
            queuedBytes += chunk.size
            totalEnqueuedBytes += chunk.size.toLong()
            if (queuedBytes >= nextBacklogLogThreshold) {
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=backlog_high queuedBytes=$queuedBytes chunks=${chunks.size} totalEnqueuedBytes=$totalEnqueuedBytes emittedPackets=$emittedPackets"
                )
                // Advances only one step, so a chunk that jumps several levels logs once; for
                // example, 120000 queued moves the threshold from 51200 to 102400, and the next
                // enqueue logs again.
                nextBacklogLogThreshold += 50 * 1024
            }
            return true
        }
    }

    /**
     * Queued bytes are emitted first. Returns false if the chunk alone exceeds the limit, or if
     * newer tail chunks were dropped to make room.
     */
    @Synchronized
    override fun prepend(chunk: ByteArray): Boolean {
        if (chunk.isEmpty()) return true
        if (chunk.size > MAX_QUEUED_BYTES) {
            logBacklogOverflow(chunk.size)
            return false
        }
        val shouldTrimIncomingHead = chunks.isEmpty()
        // firstOffset applies only to the head, so the partly read head is replaced by its unread
        // part before the new chunk goes in front.
        if (firstOffset > 0 && chunks.isNotEmpty()) {
            val first = chunks.removeFirst()
            chunks.addFirst(first.copyOfRange(firstOffset, first.size))
            firstOffset = 0
        }
        if (queuedBytes + chunk.size > MAX_QUEUED_BYTES && shouldTrimIncomingHead) {
            logBacklogOverflow(chunk.size)
            return false
        }
        chunks.addFirst(chunk)
        queuedBytes += chunk.size
        // Example: 636000 queued plus a 6400-byte chunk gives 642400, so tail chunks are dropped
        // until at most 640000 remain.
        val droppedBytes = trimBacklogIfNeeded(preserveHeadBytes = chunk.size)
        RecordingDiagnosticLogger.w(
            TAG,
            "event=packet_requeued bytes=${chunk.size} queuedBytes=$queuedBytes chunks=${chunks.size} totalEnqueuedBytes=$totalEnqueuedBytes emittedPackets=$emittedPackets"
        )
        // The chunk itself is still queued here; false only signals lost tail audio.
        if (droppedBytes != 0) {
            return false
        }
        return true
    }

    /**
     * Returns null until a whole packet is buffered. Otherwise it copies across chunk boundaries:
     * chunks of 4000 and 4000 yield 4000 plus 2400 bytes, leaving firstOffset 2400 and queuedBytes
     * 1600.
     */
    override fun nextPacketOrNull(): ByteArray? {
        synchronized(this) {
            if (queuedBytes < PACKET_SIZE_BYTES) return null
            val packet = ByteArray(PACKET_SIZE_BYTES)
            var packetOffset = 0
            while (packetOffset < PACKET_SIZE_BYTES) {
                if (chunks.isEmpty()) {
                    // Throws IllegalStateException when the byte count and the deque disagree,
                    // instead of emitting a short packet.
                    error("Volc PCM queue inconsistent (queuedBytes=$queuedBytes)")
                }
                val head = chunks.first()
                val avail = head.size - firstOffset
                val take = minOf(avail, PACKET_SIZE_BYTES - packetOffset)
                head.copyInto(packet, packetOffset, startIndex = firstOffset, endIndex = firstOffset + take)
                packetOffset += take
                firstOffset += take
                queuedBytes -= take
                if (firstOffset >= head.size) {
                    chunks.removeFirst()
                    firstOffset = 0
                }
            }
            emittedPackets++
            return packet
        }
    }

    @Synchronized
    override fun queuedBytes(): Int = queuedBytes

    /**
     * Returns every unread byte in order, usually fewer than a packet. It empties the queue
     * without touching the counters or the warning threshold.
     */
    @Synchronized
    override fun drainRemainder(): ByteArray {
        if (queuedBytes <= 0) return ByteArray(0)
        RecordingDiagnosticLogger.i(TAG, "event=drain_remainder queuedBytes=$queuedBytes chunks=${chunks.size} totalEnqueuedBytes=$totalEnqueuedBytes emittedPackets=$emittedPackets")
        val out = ByteArray(queuedBytes)
        var pos = 0
        while (chunks.isNotEmpty()) {
            val head = chunks.removeFirst()
            val start = firstOffset
            val len = head.size - start
            head.copyInto(out, pos, startIndex = start, endIndex = head.size)
            pos += len
            firstOffset = 0
        }
        queuedBytes = 0
        return out
    }

    /** Drops tail chunks while over the limit, keeping the requeued head; returns the dropped byte count. */
    private fun trimBacklogIfNeeded(preserveHeadBytes: Int = 0): Int {
        if (queuedBytes <= MAX_QUEUED_BYTES) return 0
        if (preserveHeadBytes <= 0) {
            logBacklogOverflow(queuedBytes - MAX_QUEUED_BYTES)
            return 0
        }
        var droppedBytes = 0
        var droppedChunks = 0
        while (queuedBytes > MAX_QUEUED_BYTES && chunks.isNotEmpty()) {
            // Stops when only the prepended head is left, which fits the limit because prepend
            // rejects larger chunks.
            if (preserveHeadBytes > 0 && chunks.size == 1) break
            val tail = chunks.removeLast()
            val tailBytes = tail.size
            if (preserveHeadBytes > 0 && chunks.isEmpty() && tailBytes <= preserveHeadBytes) {
                chunks.addLast(tail)
                break
            }
            queuedBytes -= tailBytes
            droppedBytes += tailBytes
            droppedChunks++
        }
        if (droppedBytes > 0) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=backlog_trim droppedBytes=$droppedBytes droppedChunks=$droppedChunks queuedBytes=$queuedBytes maxQueuedBytes=$MAX_QUEUED_BYTES reason=preserve_requeued_head"
            )
        }
        return droppedBytes
    }

    private fun logBacklogOverflow(overflowBytes: Int) {
        RecordingDiagnosticLogger.w(
            TAG,
            "event=backlog_over_limit_reject overflowBytes=$overflowBytes queuedBytes=$queuedBytes maxQueuedBytes=$MAX_QUEUED_BYTES chunks=${chunks.size} totalEnqueuedBytes=$totalEnqueuedBytes emittedPackets=$emittedPackets"
        )
    }

    private companion object {
        /** Size of each emitted packet. */
        const val PACKET_SIZE_BYTES = 6400
        // Upper bound on buffered bytes.
        const val MAX_QUEUED_BYTES = 100 * PACKET_SIZE_BYTES
        const val TAG = "VolcPcmBufferDiag"
    }
}

package com.bean.client.asr.api

/**
 * Enqueues PCM until a fixed packet can be emitted.
 */
interface PcmPacketBuffer {
    /** Appends one chunk. */
    fun enqueue(chunk: ByteArray): Boolean

    /** Returns the next complete packet, or `null`. */
    fun nextPacketOrNull(): ByteArray?

    /** Restores a chunk at the queue head. */
    fun prepend(chunk: ByteArray): Boolean

    /**
     * Returns nothing, unlike drainRemainder, so queued bytes are not handed back.
     */
    fun reset()

    /** Returns retained bytes shorter than one packet. */
    fun drainRemainder(): ByteArray

    fun queuedBytes(): Int
}

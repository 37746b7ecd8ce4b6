/*
 * Reads a RIFF/WAVE file's header chunks to recover its audio format and the size of its sample
 * data, then derives a duration from them. `read` opens the file, checks the RIFF and WAVE tags,
 * and walks the chunk list, keeping values from the last valid "fmt " and "data" chunks it meets.
 * It returns a `Metadata` only when all four required values are positive. Any I/O failure, such
 * as a truncated read, becomes null rather than an exception.
 */
package com.bean.client.upload.infra

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

object WavFileInfo {
    data class Metadata(
        val sampleRate: Int,
        val channels: Int,
        val bitsPerSample: Int,
        val byteRate: Int,
        val dataBytes: Long
    ) {
        val durationSeconds: Long?
            get() {
                // A missing or empty data chunk has no measurable duration.
                if (dataBytes <= 0L) return null
                // Prefers the header's byte rate and falls back to computing it from the format
                // fields. For example, 16000 Hz × 1 channel × (16 / 8) gives 32000. Because of
                // integer division, a bitsPerSample below 8 yields 0 and so null.
                val bytesPerSecond = when {
                    byteRate > 0 -> byteRate.toLong()
                    sampleRate > 0 && channels > 0 && bitsPerSample > 0 ->
                        sampleRate.toLong() * channels * (bitsPerSample / 8)
                    else -> 0L
                }
                if (bytesPerSecond <= 0L) return null
                // Ceiling division rounds a partial second up, so 32001 bytes at 32000 bytes/s
                // gives 2 seconds.
                return ((dataBytes + bytesPerSecond - 1L) / bytesPerSecond).coerceAtLeast(1L)
            }
    }

    fun isWav(file: File): Boolean = read(file) != null

    fun read(file: File): Metadata? = runCatching {
        // Files shorter than the 44-byte canonical header are rejected without being opened.
        if (!file.isFile || file.length() < WAV_HEADER_MIN_BYTES) return@runCatching null
        RandomAccessFile(file, "r").use { raf ->
            if (readAscii(raf, 4) != "RIFF") return@runCatching null
            // Skips the RIFF size field, since the chunk walk relies on the real file length
            // instead.
            raf.skipBytes(4)
            if (readAscii(raf, 4) != "WAVE") return@runCatching null

            var sampleRate = 0
            var channels = 0
            var bitsPerSample = 0
            var byteRate = 0
            var dataBytes = 0L

            // Stops as soon as fewer than 8 bytes remain, which is too few for another chunk id
            // plus size.
            while (raf.filePointer + CHUNK_HEADER_BYTES <= raf.length()) {
                val chunkId = readAscii(raf, 4)
                // Read as unsigned, so sizes of 2^31 or more stay positive rather than wrapping
                // negative.
                val chunkSize = raf.readUInt32Le()
                val bodyStart = raf.filePointer
                when (chunkId) {
                    "fmt " -> {
                        // A fmt chunk that is shorter than 16 bytes or runs past the end of the
                        // file is ignored.
                        if (chunkSize >= 16L && bodyStart + chunkSize <= raf.length()) {
                            // Audio format tag, not checked
                            raf.readUInt16Le()
                            channels = raf.readUInt16Le()
                            // These are read as signed values, so a high-bit value comes out
                            // negative. That fails the final check for sampleRate and forces the
                            // fallback calculation for byteRate.
                            sampleRate = raf.readInt32Le()
                            byteRate = raf.readInt32Le()
                            // Block align, not used
                            raf.readUInt16Le()
                            bitsPerSample = raf.readUInt16Le()
                        }
                    }
                    "data" -> {
                        val remaining = (raf.length() - bodyStart).coerceAtLeast(0L)
                        // Clamps the declared size to the bytes actually present, so a header
                        // claiming 1000 bytes with only 600 left records 600.
                        dataBytes = chunkSize.coerceAtMost(remaining)
                    }
                }
                // Chunks are padded to an even size
                val nextPos = bodyStart + chunkSize + (chunkSize and 1L)
                // A zero-size chunk gives nextPos == bodyStart, which ends the walk. A chunk
                // reaching past the end of the file also ends it.
                if (nextPos <= bodyStart || nextPos > raf.length()) break
                raf.seek(nextPos)
            }

            // byteRate is not required here because durationSeconds can derive it.
            if (sampleRate <= 0 || channels <= 0 || bitsPerSample <= 0 || dataBytes <= 0L) {
                null
            } else {
                Metadata(sampleRate, channels, bitsPerSample, byteRate, dataBytes)
            }
        }
    }.getOrNull()

    @Throws(IOException::class)
    private fun readAscii(raf: RandomAccessFile, count: Int): String {
        val bytes = ByteArray(count)
        raf.readFully(bytes)
        return String(bytes, Charsets.US_ASCII)
    }

    @Throws(IOException::class)
    private fun RandomAccessFile.readUInt16Le(): Int {
        val b0 = read()
        val b1 = read()
        if (b0 < 0 || b1 < 0) throw IOException("Unexpected EOF")
        return b0 or (b1 shl 8)
    }

    @Throws(IOException::class)
    private fun RandomAccessFile.readInt32Le(): Int {
        val b0 = read()
        val b1 = read()
        val b2 = read()
        val b3 = read()
        if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) throw IOException("Unexpected EOF")
        return b0 or (b1 shl 8) or (b2 shl 16) or (b3 shl 24)
    }

    @Throws(IOException::class)
    private fun RandomAccessFile.readUInt32Le(): Long {
        // Masking the sign-extended Long recovers the unsigned 32-bit value.
        return readInt32Le().toLong() and 0xFFFFFFFFL
    }

    private const val WAV_HEADER_MIN_BYTES = 44L
    private const val CHUNK_HEADER_BYTES = 8L
}

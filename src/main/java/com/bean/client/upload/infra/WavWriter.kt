/*
 * Writes canonical 44-byte PCM WAV files: a RIFF header, a 16-byte fmt chunk and a data chunk
 * header, followed by the sample bytes. The three public functions differ only in where the
 * samples come from: an in-memory array, a whole file, or a byte range of a file. Each one passes
 * the body length and a write callback to the private overload. The length must be known up front
 * because the size fields come before the body. The private overload writes the header and then
 * hands the same open stream to the callback, which appends the body.
 */
package com.bean.client.upload.infra

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

object WavWriter {
    /**
     * Copy buffer size used for the file-streaming bodies.
     */
    private const val STREAM_BUFFER = 8 * 1024

    @Throws(IOException::class)
    fun writePcm16MonoToWav(
        pcmData: ByteArray,
        outFile: File,
        sampleRate: Int = 16000,
        channels: Int = 1,
        bitsPerSample: Int = 16
    ) {
        writePcm16MonoToWav(pcmData.size.toLong(), { fos ->
            fos.write(pcmData)
        }, outFile, sampleRate, channels, bitsPerSample)
    }

    @Throws(IOException::class)
    fun writePcmFileToWav(
        pcmSource: File,
        outFile: File,
        sampleRate: Int = 16000,
        channels: Int = 1,
        bitsPerSample: Int = 16
    ) {
        // The length is captured once before streaming, and the header declares exactly this many
        // bytes.
        val len = pcmSource.length()
        // Leaves room for the 44-byte header within a 32-bit size
        if (len > Int.MAX_VALUE - 44L) {
            throw IOException("PCM too large for standard WAV")
        }
        val pcmLen = len.toLong()
        FileInputStream(pcmSource).use { fis ->
            writePcm16MonoToWav(pcmLen, { fos ->
                val b = ByteArray(STREAM_BUFFER)
                // Copies until EOF. If the file grew after len was read, the body would exceed the
                // declared size.
                while (true) {
                    val n = fis.read(b)
                    if (n <= 0) break
                    fos.write(b, 0, n)
                }
            }, outFile, sampleRate, channels, bitsPerSample)
        }
    }

    @Throws(IOException::class)
    fun writePcmFileRangeToWav(
        pcmSource: File,
        outFile: File,
        offsetBytes: Long,
        byteCount: Long,
        sampleRate: Int = 16000,
        channels: Int = 1,
        bitsPerSample: Int = 16
    ) {
        // Only the count is validated here, while an offset past the end surfaces as a skip or
        // read failure.
        if (byteCount < 0L) {
            throw IOException("negative PCM range")
        }
        if (byteCount > Int.MAX_VALUE.toLong() - 44L) {
            throw IOException("PCM segment too large for standard WAV")
        }
        FileInputStream(pcmSource).use { fis ->
            var skipped = 0L
            // skip may move fewer bytes than requested, so it loops. A call that makes no progress
            // aborts instead of spinning.
            while (skipped < offsetBytes) {
                val s = fis.skip(offsetBytes - skipped)
                if (s <= 0L) {
                    throw IOException("Unable to seek PCM range")
                }
                skipped += s
            }
            // Mutated from inside the callback, so the check after the loop sees how much was
            // actually copied.
            var remaining = byteCount
            writePcm16MonoToWav(byteCount, { fos ->
                val b = ByteArray(STREAM_BUFFER)
                while (remaining > 0L) {
                    // Each read is capped to what remains, so no bytes past the range are copied.
                    val n = fis.read(b, 0, minOf(b.size.toLong(), remaining).toInt())
                    if (n <= 0) break
                    fos.write(b, 0, n)
                    remaining -= n.toLong()
                }
                // A source shorter than offset plus count fails here instead of silently producing
                // a body that is smaller than the header's declared data size.
                if (remaining > 0L) {
                    throw IOException("PCM range ended early")
                }
            }, outFile, sampleRate, channels, bitsPerSample)
        }
    }

    @Throws(IOException::class)
    private fun writePcm16MonoToWav(
        pcmByteLength: Long,
        writeBody: (FileOutputStream) -> Unit,
        outFile: File,
        sampleRate: Int,
        channels: Int,
        bitsPerSample: Int
    ) {
        // For example, 16000 Hz × 1 channel × 16 bits / 8 gives 32000 bytes/s, and the block align
        // is 1 × 16 / 8 = 2.
        val byteRate = sampleRate * channels * bitsPerSample / 8
        val blockAlign = (channels * bitsPerSample / 8).toShort()
        // Both file-based callers bound the length below Int.MAX_VALUE − 44 before this narrowing.
        val pcmDataSize = pcmByteLength.toInt()
        // The 36 header bytes after the RIFF size field are counted in, so 32000 data bytes give
        // 32036 and a 32044-byte file.
        val chunkSize = 36 + pcmDataSize
        // Creates any missing parent directories so the output stream can be opened.
        outFile.parentFile?.mkdirs()
        FileOutputStream(outFile).use { out ->
            out.write("RIFF".toByteArray(Charsets.UTF_8))
            out.write(intLittleEndian(chunkSize))
            out.write("WAVE".toByteArray(Charsets.UTF_8))
            out.write("fmt ".toByteArray(Charsets.UTF_8))
            // Gives the fmt chunk body size, followed by format tag 1, which is uncompressed PCM.
            out.write(intLittleEndian(16))
            out.write(shortLittleEndian(1))
            out.write(shortLittleEndian(channels.toShort()))
            out.write(intLittleEndian(sampleRate))
            out.write(intLittleEndian(byteRate))
            out.write(shortLittleEndian(blockAlign))
            out.write(shortLittleEndian(bitsPerSample.toShort()))
            out.write("data".toByteArray(Charsets.UTF_8))
            out.write(intLittleEndian(pcmDataSize))
            writeBody(out)
        }
    }

    /**
     * Both size and format fields in WAV are little-endian, so both helpers order the bytes that
     * way.
     */
    private fun intLittleEndian(v: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()
    private fun shortLittleEndian(v: Short) = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(v).array()
}

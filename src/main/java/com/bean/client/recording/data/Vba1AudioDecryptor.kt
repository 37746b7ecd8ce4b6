/*
 * Decrypts a VBA1 container file into a plain output file, using AES-GCM with a 16-byte key.
 * decrypt reads and checks the fixed header, skips any extra header bytes, then reads the payload
 * in chunks of segmentSize ciphertext plus a 16-byte tag. Each chunk goes to decryptSegment, and
 * the plaintext is appended to the output in order. Each segment's IV comes from the header's
 * nonce prefix and the segment's position, so segments must be decrypted in file order starting at
 * index zero.
 */
package com.bean.client.recording.data

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object Vba1AudioDecryptor {
    private val MAGIC = byteArrayOf('V'.code.toByte(), 'B'.code.toByte(), 'A'.code.toByte(), '1'.code.toByte())
    private const val VERSION = 1
    private const val NONCE_PREFIX_LENGTH = 8
    private const val IV_BYTES = 12
    private const val GCM_TAG_BYTES = 16
    private const val GCM_TAG_BITS = GCM_TAG_BYTES * 8

    fun decrypt(input: File, output: File, dek: ByteArray) {
        // A 16-byte key selects AES-128 when the key is passed to SecretKeySpec in decryptSegment.
        require(dek.size == 16) { "VBA1 DEK must be 16 bytes" }
        require(input.isFile && input.length() > 0L) { "VBA1 input file is empty" }

        FileInputStream(input).use { inputStream ->
            val stream = DataInputStream(inputStream)
            val magic = ByteArray(MAGIC.size)
            stream.readFully(magic)
            require(magic.contentEquals(MAGIC)) { "Invalid VBA1 magic" }

            val version = stream.readUnsignedByte()
            require(version == VERSION) { "Unsupported VBA1 version: $version" }

            val headerLength = stream.readUnsignedShort()
            // The field is an unsigned 32-bit value, so it is widened to Long and masked so that
            // sizes above Int.MAX_VALUE do not turn negative.
            val segmentSize = stream.readInt().toLong() and 0xffff_ffffL
            require(segmentSize > 0L) { "Invalid VBA1 segment size" }

            val noncePrefixLength = stream.readUnsignedByte()
            require(noncePrefixLength == NONCE_PREFIX_LENGTH) {
                "Unsupported VBA1 nonce prefix length: $noncePrefixLength"
            }
            val noncePrefix = ByteArray(noncePrefixLength)
            stream.readFully(noncePrefix)

            // magic + version + header length + segment size + nonce prefix length + nonce prefix
            val minimumHeaderLength = MAGIC.size + 1 + 2 + 4 + 1 + NONCE_PREFIX_LENGTH
            require(headerLength >= minimumHeaderLength) { "Invalid VBA1 header length" }
            require(headerLength.toLong() <= input.length()) { "VBA1 header length exceeds file size" }

            // DataInputStream reads straight through to inputStream, so skipping on the underlying
            // stream keeps both positioned at the start of the payload.
            skipFully(inputStream, headerLength - minimumHeaderLength)

            var payloadRemaining = input.length() - headerLength.toLong()
            require(payloadRemaining >= GCM_TAG_BYTES.toLong()) { "VBA1 payload is incomplete" }

            output.parentFile?.mkdirs()
            FileOutputStream(output).use { outputStream ->
                var segmentIndex = 0L
                while (payloadRemaining > 0L) {
                    // The index must fit in the four IV bytes that decryptSegment fills, or IVs
                    // would repeat.
                    require(segmentIndex <= 0xffff_ffffL) { "VBA1 segment index overflow" }
                    // Every segment but the last is segmentSize plus the tag. For example, with
                    // segmentSize 4096 and 10000 payload bytes, the segments are 4112, 4112 and
                    // 1776 bytes long, and the last one yields 1760 plaintext bytes.
                    val encryptedSegmentLength = minOf(
                        segmentSize + GCM_TAG_BYTES.toLong(),
                        payloadRemaining
                    )
                    require(encryptedSegmentLength >= GCM_TAG_BYTES.toLong()) {
                        "VBA1 segment is incomplete"
                    }
                    require(encryptedSegmentLength <= Int.MAX_VALUE.toLong()) {
                        "VBA1 segment is too large"
                    }

                    val encryptedSegment = ByteArray(encryptedSegmentLength.toInt())
                    stream.readFully(encryptedSegment)
                    outputStream.write(
                        decryptSegment(
                            encryptedSegment = encryptedSegment,
                            dek = dek,
                            noncePrefix = noncePrefix,
                            segmentIndex = segmentIndex
                        )
                    )
                    payloadRemaining -= encryptedSegmentLength
                    segmentIndex += 1L
                }
            }
        }
    }

    private fun decryptSegment(
        encryptedSegment: ByteArray,
        dek: ByteArray,
        noncePrefix: ByteArray,
        segmentIndex: Long
    ): ByteArray {
        // IV is the nonce prefix followed by the big-endian 32-bit segment index
        val iv = ByteArray(IV_BYTES)
        System.arraycopy(noncePrefix, 0, iv, 0, noncePrefix.size)
        // The shifts write the low 32 bits of segmentIndex big-endian, so index 1 gives the bytes
        // 00 00 00 01.
        iv[8] = ((segmentIndex ushr 24) and 0xffL).toByte()
        iv[9] = ((segmentIndex ushr 16) and 0xffL).toByte()
        iv[10] = ((segmentIndex ushr 8) and 0xffL).toByte()
        iv[11] = (segmentIndex and 0xffL).toByte()

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(dek, "AES"),
            GCMParameterSpec(GCM_TAG_BITS, iv)
        )
        // doFinal checks the tag and throws if the key, IV or data do not match. Plaintext from
        // earlier segments has already been written to the output by then.
        return cipher.doFinal(encryptedSegment)
    }

    private fun skipFully(stream: FileInputStream, bytes: Int) {
        var remaining = bytes.toLong()
        while (remaining > 0L) {
            // skip may move fewer bytes than asked, so the loop repeats. A result of zero is
            // treated as a failure so the loop cannot spin forever.
            val skipped = stream.skip(remaining)
            require(skipped > 0L) { "Unable to skip VBA1 header extension" }
            remaining -= skipped
        }
    }
}

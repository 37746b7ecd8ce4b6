/*
 * Lists capture payload formats, currently only PCM_S16LE, with lenient parsing.
 */
package com.bean.client.records.domain

enum class RealtimeCapturePayloadFormat(
    val wireValue: String,
) {
    PCM_S16LE("PCM_S16LE"),
    ;

    companion object {
        /**
         * Trimmed, case-insensitive match; null or unknown input yields PCM_S16LE.
         */
        fun fromWire(raw: String?): RealtimeCapturePayloadFormat {
            val value = raw?.trim()
            return entries.firstOrNull { it.wireValue.equals(value, ignoreCase = true) } ?: PCM_S16LE
        }
    }
}

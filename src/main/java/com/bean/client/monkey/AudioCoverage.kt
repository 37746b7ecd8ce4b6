/*
 * Pairs a type label with an inclusive range of Long values.
 */
package com.bean.client.monkey

internal data class AudioCoverage(
    val type: String,
    val range: LongRange,
)

/*
 * Returns the first value that is non-blank after trimming, already trimmed, or null if none is.
 */
package com.bean.client.data.remote.dto

internal fun Iterable<String?>.firstNonBlankOrNull(): String? =
    asSequence().mapNotNull { it?.trim() }.firstOrNull { it.isNotEmpty() }

package com.bean.client.data.remote.dto

/**
 * Null, empty or whitespace-only input becomes null; otherwise trimmed, e.g. " ab " gives "ab".
 */
private fun String?.cleanOrNull(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

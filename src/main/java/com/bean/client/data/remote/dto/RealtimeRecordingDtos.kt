/*
 * Trims an optional string and gives null when nothing remains.
 */
package com.bean.client.data.remote.dto

internal fun cleanOrNull(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

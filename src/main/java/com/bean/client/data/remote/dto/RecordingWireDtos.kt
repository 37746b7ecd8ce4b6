/*
 * Trims optional strings so that blank text counts as absent.
 */
package com.bean.client.data.remote.dto

/**
 * 将字符串转换为可空文本，空白字符串按 null 处理。
 */
internal fun String?.cleanOrNull(): String? {
    // For example, " a " becomes "a", while "   " becomes null.
    return this?.trim()?.takeIf { it.isNotEmpty() }
}

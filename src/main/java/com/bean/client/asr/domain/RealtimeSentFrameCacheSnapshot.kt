/*
 * Count, bytes and first sequence, read together under the cache lock.
 */
package com.bean.client.asr.domain

internal data class RealtimeSentFrameCacheSnapshot(
    val firstSequence: Long,
    val frames: Int,
    val bytes: Long,
)

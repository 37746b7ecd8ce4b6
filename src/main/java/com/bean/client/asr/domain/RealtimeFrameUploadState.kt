/*
 * Lists the upload states a frame can be in; ordinals follow the declaration order.
 */
package com.bean.client.asr.domain

enum class RealtimeFrameUploadState {
    LOCAL_ONLY,
    PENDING,
    RECEIVED,
    ACKED,
    DURABLE,
}

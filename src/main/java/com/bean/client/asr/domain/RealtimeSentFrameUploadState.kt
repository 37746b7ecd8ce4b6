/*
 * Upload progress of a cached frame, ranked from PENDING lowest to ACKED highest.
 */
package com.bean.client.asr.domain

internal enum class RealtimeSentFrameUploadState {
    PENDING,
    RECEIVED,
    ACKED,
}

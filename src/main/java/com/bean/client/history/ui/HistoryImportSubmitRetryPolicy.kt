/*
 * Decides whether a failed import submission should be retried because the upload is not yet
 * visible, and how long to wait before the next try.
 */
package com.bean.client.history.ui

object HistoryImportSubmitRetryPolicy {
    const val UPLOAD_NOT_VISIBLE_CODE: String = "1401004"
    const val MAX_ATTEMPTS: Int = 3

    private val RETRY_DELAYS_MS = longArrayOf(350L, 1_000L)

    /**
     * A null code or message never matches; the code is trimmed before comparison.
     */
    fun shouldRetry(responseCode: String?, responseMessage: String?): Boolean =
        responseCode?.trim() == UPLOAD_NOT_VISIBLE_CODE ||
            responseMessage?.contains("未找到已上传的音频文件") == true

    /**
     * Attempt 0 waits 350 ms and attempt 1 waits 1,000 ms; negatives clamp to 0 and higher
     * attempts reuse 1,000 ms.
     */
    fun delayBeforeRetry(attempt: Int): Long =
        RETRY_DELAYS_MS.getOrElse(attempt.coerceAtLeast(0)) { RETRY_DELAYS_MS.last() }
}

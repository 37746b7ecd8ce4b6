/*
 * Signals that an upload credential could not be obtained, carrying the backend's business code
 * and message.
 */
package com.bean.client.upload.data.remote

internal class UploadCredentialUnavailableException(
    val bizCode: String?,
    val bizMessage: String?,
    message: String,
) : IllegalStateException(message) {

    /**
     * True only when the code is "404" and the phrase appears; a null message counts as empty.
     */
    val isRecordNotFound: Boolean
        get() = bizCode == "404" &&
            (bizMessage.orEmpty()).contains("record not found", ignoreCase = true)
}

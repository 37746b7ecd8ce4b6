/*
 * Derives auth SDK info from the secret on every access and exposes the first candidate's value,
 * raw length, source and duplicate flag, with fixed fallbacks when there is no candidate.
 */
package com.bean.client.data.remote

data class AliyunOneKeyLoginSecureConfig(
    val secret: String = "",
    val sdkInfo: String = "",
    val backendPath: String = DEFAULT_BACKEND_PATH,
) {
    /**
     * Only the secret feeds this list, under the source label "secret". If that conversion gives
     * null, the list is empty and the getters below return "", 0, "empty" and false.
     */
    val authSdkInfoCandidates: List<AliyunAuthSdkInfoCandidate>
        get() = listOfNotNull(
            secret.toAuthSdkInfoCandidate("secret"),
        )

    val authSdkInfo: String
        get() = authSdkInfoCandidates.firstOrNull()?.value.orEmpty()

    val rawAuthSdkInfoChars: Int
        get() = authSdkInfoCandidates.firstOrNull()?.rawChars ?: 0

    val authSdkInfoSource: String
        get() = authSdkInfoCandidates.firstOrNull()?.source ?: "empty"

    val authSdkInfoDuplicated: Boolean
        get() = authSdkInfoCandidates.firstOrNull()?.duplicated ?: false

    companion object {
        const val DEFAULT_BACKEND_PATH: String = "api/app/auth/one-click-login"
    }
}

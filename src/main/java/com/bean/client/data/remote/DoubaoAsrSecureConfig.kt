/*
 * Speech-recognition credentials and endpoint, each empty unless set.
 */
package com.bean.client.data.remote

data class DoubaoAsrSecureConfig(
    val appKey: String = "",
    val accessToken: String = "",
    val resourceId: String = "",
    val endpointBaseUrl: String = "",
) {
    /**
     * Checks only appKey and resourceId, so a blank token or endpoint still counts as ready.
     */
    val ready: Boolean
        get() = appKey.isNotBlank() && resourceId.isNotBlank()
}

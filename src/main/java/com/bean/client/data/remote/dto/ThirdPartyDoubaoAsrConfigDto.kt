/*
 * Holds four nullable strings with null defaults, and copy() can change one field while keeping
 * the rest.
 */
package com.bean.client.data.remote.dto

data class ThirdPartyDoubaoAsrConfigDto(
    val appKey: String? = null,
    val accessToken: String? = null,
    val resourceId: String? = null,
    val endpointBaseUrl: String? = null
)

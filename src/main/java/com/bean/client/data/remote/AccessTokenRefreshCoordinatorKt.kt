package com.bean.client.data.remote

import okhttp3.HttpUrl

/**
 * Keeps the request's scheme, host and port; sets the path and drops the query and fragment.
 */
internal fun HttpUrl.refreshUrl(): HttpUrl =
    newBuilder()
        .encodedPath("/api/app/auth/refresh")
        .query(null)
        .fragment(null)
        .build()

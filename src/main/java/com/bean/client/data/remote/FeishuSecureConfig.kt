/*
 * Immutable pair of string settings, an app id and an app scheme, each defaulting to empty.
 */
package com.bean.client.data.remote

data class FeishuSecureConfig(
    val appId: String = "",
    val appScheme: String = ""
)

/*
 * DingTalk app key, ID and redirect URI, each defaulting to empty.
 */
package com.bean.client.data.remote

data class DingTalkSecureConfig(
    val appKey: String = "",
    val appId: String = "",
    val redirectUri: String = "",
)

/*
 * Describes the outcome of a WeChat binding attempt: whether confirmation is needed, a token for
 * that attempt, and details of any conflicting platform, all nullable.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class WeChatBindEntityDto(
    @SerializedName("needConfirm")
    val needConfirm: Boolean? = null,
    @SerializedName("bindAttemptToken")
    val bindAttemptToken: String? = null,
    @SerializedName("conflictPlatform")
    val conflictPlatform: String? = null,
    @SerializedName("conflictHint")
    val conflictHint: String? = null,
    val message: String? = null
)

/*
 * Holds a user profile as Gson reads it from JSON. Every property is nullable, so a key missing
 * from the response is left null. Each of the three linked-account providers has a bound flag, a
 * nickname and an avatar URL.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The pairs id and uid, and username and userName, are separate properties. Gson fills each one
 * only from its own JSON key, so callers must choose which one to read.
 */
data class UserInfoDto(
    val id: Long?,
    val uid: Long?,
    val phone: String?,
    val username: String?,
    @SerializedName("userName") val userName: String?,
    @SerializedName("avatarUrl") val avatarUrl: String?,
    val role: String?,
    @SerializedName("wechatBound") val wechatBound: Boolean?,
    @SerializedName("wechatNickname") val wechatNickname: String?,
    @SerializedName("wechatAvatarUrl") val wechatAvatarUrl: String?,
    @SerializedName("dingtalkBound") val dingtalkBound: Boolean?,
    @SerializedName("dingtalkNickname") val dingtalkNickname: String?,
    @SerializedName("dingtalkAvatarUrl") val dingtalkAvatarUrl: String?,
    @SerializedName("feishuBound") val feishuBound: Boolean?,
    @SerializedName("feishuNickname") val feishuNickname: String?,
    @SerializedName("feishuAvatarUrl") val feishuAvatarUrl: String?,
    val industry: IndustryDto?,
    @SerializedName("bizRole") val bizRole: BizRoleDto?
)

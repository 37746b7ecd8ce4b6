/*
 * Gson-mapped profile of the signed-in user: avatar, roles, industry, login and logout times, plus
 * bound flag, nickname and avatar for each WeChat, DingTalk and Feishu link. Every property is
 * nullable, so callers must treat any field as possibly absent.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Each annotated JSON key matches its property name, and unannotated fields take their own names
 * under Gson's default naming; phone is Any?, so Gson yields a String, Double, list or map
 * depending on the JSON.
 */
data class UserMeEntityDto(
    @SerializedName("avatarUrl")
    val avatarUrl: String?,
    @SerializedName("bizRole")
    val bizRole: BizRoleDto?,
    @SerializedName("currentLogin")
    val currentLogin: UserCurrentLoginDto?,
    val id: String?,
    val industry: UserMeIndustryDto?,
    @SerializedName("lastLoginTime")
    val lastLoginTime: String?,
    @SerializedName("lastLogoutTime")
    val lastLogoutTime: String?,
    val phone: Any?,
    val role: String?,
    val uid: String?,
    val username: String?,
    @SerializedName("wechatBound")
    val wechatBound: Boolean?,
    @SerializedName("wechatNickname")
    val wechatNickname: String?,
    @SerializedName("wechatAvatarUrl")
    val wechatAvatarUrl: String?,
    @SerializedName("dingtalkBound")
    val dingtalkBound: Boolean?,
    @SerializedName("dingtalkNickname")
    val dingtalkNickname: String?,
    @SerializedName("dingtalkAvatarUrl")
    val dingtalkAvatarUrl: String?,
    @SerializedName("feishuBound")
    val feishuBound: Boolean?,
    @SerializedName("feishuNickname")
    val feishuNickname: String?,
    @SerializedName("feishuAvatarUrl")
    val feishuAvatarUrl: String?
)

package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 登录接口内层数据
 */
data class LoginEntity(
    @SerializedName("accessToken")
    val accessToken: String?,
    val token: String?,
    @SerializedName("expiresIn")
    val expiresIn: Long?,
    @SerializedName("identityType")
    val identityType: String?,
    @SerializedName("deviceId")
    val deviceId: String?,
    /** 当前账号是否需要绑定手机号 */
    @SerializedName("needBindPhone")
    val needBindPhone: Boolean?,
    /** 是否强制绑定手机号 */
    @SerializedName("mandatoryPhoneBind")
    val mandatoryPhoneBind: Boolean?,
    /** 是否新注册 */
    @SerializedName("newlyRegistered")
    val newlyRegistered: Boolean?,
    @SerializedName("userInfo")
    val userInfo: UserInfoDto?,
    @SerializedName("loginChallengeToken")
    val loginChallengeToken: String?,
    @SerializedName("currentDeviceName")
    val currentDeviceName: String?,
    @SerializedName("currentMaskedDeviceId")
    val currentMaskedDeviceId: String?,
    @SerializedName("challengeToken")
    val challengeToken: String?,
    /** 命中的风控因子 */
    @SerializedName("hitFactors")
    val hitFactors: List<String>?,
    @SerializedName("maskedBoundPhone")
    val maskedBoundPhone: String?,
    @SerializedName("refreshToken")
    val refreshToken: String? = null,
    @SerializedName("refreshExpiresIn")
    val refreshExpiresIn: Long? = null
)

/*
 * Nullable fields describing one login record's device, such as masked id, status, current-device
 * flag, last login time and region.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class LoginDeviceDto(
    @SerializedName("loginRecordId") val loginRecordId: Long?,
    @SerializedName("deviceName") val deviceName: String?,
    @SerializedName("maskedDeviceId") val maskedDeviceId: String?,
    val platform: String?,
    @SerializedName("deviceStatus") val deviceStatus: String?,
    @SerializedName("currentDevice") val currentDevice: Boolean?,
    @SerializedName("lastLoginTime") val lastLoginTime: String?,
    @SerializedName("loginRegion") val loginRegion: String?,
    @SerializedName("appVersion") val appVersion: String?
)

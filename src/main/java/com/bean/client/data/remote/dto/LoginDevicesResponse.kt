package com.bean.client.data.remote.dto

/**
 * 设备列表接口响应包装
 */
data class LoginDevicesResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: List<LoginDeviceDto>?
)

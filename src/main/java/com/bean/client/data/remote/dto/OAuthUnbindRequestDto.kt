package com.bean.client.data.remote.dto

// 第三方解绑请求。
data class OAuthUnbindRequestDto(
    val identityId: Long,
)

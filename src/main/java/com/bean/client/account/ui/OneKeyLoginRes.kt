/*
 * Posts a successful Aliyun one-key token with outId to whatever backendPath the caller chooses,
 * and returns the login response.
 */
package com.bean.client.account.ui

import com.bean.client.account.aliyun.AliyunOneKeyLoginResult
import com.bean.client.data.remote.dto.AliyunOneKeyLoginRequestDto
import com.bean.client.data.remote.dto.LoginResponse

/**
 * tokenResult must be Success, or the cast throws ClassCastException before any request.
 */
suspend fun LoginViewModel.oneKeyLoginRes(
    backendPath: String,
    tokenResult: AliyunOneKeyLoginResult,
    outId: String,
): LoginResponse = authApi.aliyunOneKeyLogin(
    path = backendPath,
    body = AliyunOneKeyLoginRequestDto(
        accessToken = (tokenResult as AliyunOneKeyLoginResult.Success).token,
        outId = outId,
    ),
)

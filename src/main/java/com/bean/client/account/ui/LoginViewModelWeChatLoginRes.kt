/*
 * Exchanges a successful WeChat authorization for a login response by sending its code and state
 * to authApi's OAuth login under the "WECHAT" platform; any exception from the call propagates to
 * the caller.
 */
package com.bean.client.account.ui

import com.bean.client.auth.WeChatAuthResult
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.OAuthCredentialDto
import com.bean.client.data.remote.dto.OAuthLoginRequestDto

internal suspend fun LoginViewModel.loginResWeChat(auth: WeChatAuthResult.Success): LoginResponse =
    authApi.oauthLogin(
        OAuthLoginRequestDto(
            platform = "WECHAT",
            credential = OAuthCredentialDto(
                code = auth.code,
                state = auth.state,
            ),
        ),
    )

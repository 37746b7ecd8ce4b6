/*
 * Turns a DingTalk authorization result into an OAuth login request on platform "DINGTALK", with a
 * credential built by dingTalkCredential from the code and state.
 */
package com.bean.client.account.ui

import com.bean.client.auth.DingTalkAuthResult
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.OAuthLoginRequestDto

suspend fun LoginViewModel.dingTalkLoginRes(auth: DingTalkAuthResult): LoginResponse {
    // Any result other than Success makes this cast throw ClassCastException before a request is
    // made, so callers must check the result first.
    val success = auth as DingTalkAuthResult.Success
    return authApi.oauthLogin(
        OAuthLoginRequestDto(
            platform = "DINGTALK",
            credential = dingTalkCredential(success.code, success.state),
        ),
    )
}

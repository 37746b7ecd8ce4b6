/*
 * Sends the code from a Feishu authorization result as an OAuth login request on platform "FEISHU"
 * and returns the login response.
 */
package com.bean.client.account.ui

import com.bean.client.auth.FeishuAuthResult
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.OAuthCredentialDto
import com.bean.client.data.remote.dto.OAuthLoginRequestDto

suspend fun LoginViewModel.feishuLoginRes(auth: FeishuAuthResult): LoginResponse {
    // The cast throws ClassCastException for any result other than Success, and no request is sent
    // in that case.
    return authApi.oauthLogin(
        OAuthLoginRequestDto(
            platform = "FEISHU",
            credential = OAuthCredentialDto((auth as FeishuAuthResult.Success).code),
        ),
    )
}

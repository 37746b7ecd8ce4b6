/*
 * Sends an OAuth risk challenge token and SMS code to the bound-phone verification endpoint and
 * returns the login response.
 */
package com.bean.client.account.ui

import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.OAuthRiskVerifyBoundPhoneRequestDto

suspend fun LoginViewModel.verifyOAuthRiskChallengeLoginRes(token: String, code: String): LoginResponse =
    authApi.verifyOAuthRiskBoundPhone(
        OAuthRiskVerifyBoundPhoneRequestDto(
            challengeToken = token,
            smsCode = code,
        ),
    )

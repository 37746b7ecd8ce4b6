/*
 * Sends the prompt's login challenge token to the device-switch confirmation endpoint and returns
 * its login response unchanged.
 */
package com.bean.client.account.ui

import com.bean.client.data.remote.dto.LoginDeviceSwitchConfirmRequestDto
import com.bean.client.data.remote.dto.LoginResponse

suspend fun LoginViewModel.confirmDeviceSwitchLoginRes(prompt: LoginDeviceSwitchPrompt): LoginResponse =
    authApi.confirmLoginDeviceSwitch(LoginDeviceSwitchConfirmRequestDto(loginChallengeToken = prompt.loginChallengeToken))

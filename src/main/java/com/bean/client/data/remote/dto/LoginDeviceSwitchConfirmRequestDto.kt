/*
 * Request confirming a device switch by carrying the login challenge token.
 */
package com.bean.client.data.remote.dto

data class LoginDeviceSwitchConfirmRequestDto(
    val loginChallengeToken: String
)

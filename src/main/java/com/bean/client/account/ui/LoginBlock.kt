/*
 * Runs SMS login for an already-normalized phone and code. Either branch gets its response inside
 * withTemporaryTokenForLogin, then hands it to handleLoginResponse. Any Exception is routed to
 * handleLoginThrowable with the same toast callback.
 */
package com.bean.client.account.ui

import com.bean.client.data.remote.dto.SmsLoginRequestDto

suspend fun LoginViewModel.loginBlock(normalizedPhone: String, smsCode: String, onToast: (String) -> Unit) {
    try {
        val response =
            // The demo account is answered locally instead of by the SMS login endpoint.
            if (normalizedPhone == "13800138000" && smsCode == "666666") {
                withTemporaryTokenForLogin {
                    loadDemoLogin()
                }
            } else {
                withTemporaryTokenForLogin {
                    authApi.login(SmsLoginRequestDto(phone = normalizedPhone, smsCode = smsCode))
                }
            }
        // This call sits inside the try, so an exception thrown while handling the response is
        // also passed to handleLoginThrowable.
        handleLoginResponse(response, onToast)
    } catch (exception: Exception) {
        handleLoginThrowable(exception, onToast)
    }
}

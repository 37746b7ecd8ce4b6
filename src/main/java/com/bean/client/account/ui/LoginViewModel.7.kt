package com.bean.client.account.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.session.SessionRepository

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val TAG = "LoginViewModel"
    }

    private val session = SessionRepository.getInstance(application)
    internal val authApi: AuthApiService

    // Prepares a temporary access token before login, then runs the supplied
    // block once that preparation has finished, whether or not it succeeded.
    internal suspend fun <T> withTemporaryTokenForLogin(block: suspend () -> T): T {
        // Preparation failures are caught here and only logged, so block still runs; exceptions
        // thrown by block itself propagate to the caller.
        val prepareResult = runCatching {
            val token = session.ensureTemporaryAccessToken {
                val response = authApi.temporaryToken()
                // Any one of these three markers counts as acceptance.
                if (response.success == true || response.code == "10000" || response.code == "200") {
                    // The first non-null field in this order is used as the token.
                    response.accessToken ?: response.token ?: response.entity?.accessToken
                    ?: response.entity?.token ?: response.data?.accessToken ?: response.data?.token
                    ?: throw IllegalStateException("temporary token missing")
                } else throw IllegalStateException((response.message ?: response.msg ?: response.code ?: "temporary token rejected").toString())
            }
            val tokenPresent = !token.isNullOrBlank()
            // Logs only presence and length, never the token value.
            Log.i(TAG, "event=temporary_token_ready_for_login tokenPresent=$tokenPresent tokenChars=${token?.length ?: 0}")
        }
        val failure = prepareResult.exceptionOrNull()
        if (failure != null) {
            Log.w(TAG, "event=temporary_token_prepare_for_login_failed message=${failure.message.orEmpty()}")
        }
        return block()
    }

}

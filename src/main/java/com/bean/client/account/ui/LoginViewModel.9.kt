package com.bean.client.account.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.OAuthCredentialDto
import com.google.gson.Gson
import java.io.InputStreamReader
import kotlin.text.Charsets

private const val DEMO_ASSET_FILENAME = "demo_user.json"

class LoginViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val appContainer = (application as BeanApplication).container
    private val gson: Gson = appContainer.gson

    private suspend fun handleLoginThrowable(
        throwable: Throwable,
        onToast: (String) -> Unit,
        forceMain: Boolean = false,
        skipPhoneBindPrompt: Boolean = false,
        policy: LoginCompletionPolicy = LoginCompletionPolicy(forceMain, skipPhoneBindPrompt),
    ) {
        val loginError = parseLoginErrorResponse(throwable)
        // A parsable error body goes through the normal response handling, so the server's own
        // message is shown instead of a generic network one.
        if (loginError != null) {
            handleLoginResponse(loginError, onToast, policy = policy)
            return
        }

        onToast(
            NetworkErrorMessages.forThrowable(
                context = getApplication<Application>(),
                throwable = throwable,
            ),
        )
    }

    /**
     * Walks the cause chain and stops at the first non-blank HTTP error body. If that body is not
     * valid JSON, this returns null without checking deeper causes.
     */
    private fun parseLoginErrorResponse(throwable: Throwable?): LoginResponse? {
        var current = throwable
        while (current != null) {
            val rawBody = current.retrofitErrorBody()
            if (!rawBody.isNullOrBlank()) {
                return runCatching {
                    gson.fromJson(rawBody.trim(), LoginResponse::class.java)
                }.getOrNull()
            }
            current = current.cause
        }
        return null
    }

    // Retrofit is read through reflection so that no compile-time dependency on it is needed.
    private fun Throwable.retrofitErrorBody(): String? {
        // Matches the exact class name only, so subclasses yield null. Any reflection failure also
        // yields null.
        if (javaClass.name != "retrofit2.HttpException") return null
        return runCatching {
            val response = javaClass.getMethod("response").invoke(this)
            val errorBody = response?.javaClass?.getMethod("errorBody")?.invoke(response)
            errorBody?.javaClass?.getMethod("string")?.invoke(errorBody) as? String
        }.getOrNull()
    }

    internal fun loadDemoLogin(): LoginResponse {
        return getApplication<Application>().assets.open(DEMO_ASSET_FILENAME).use { stream ->
            gson.fromJson(InputStreamReader(stream, Charsets.UTF_8), LoginResponse::class.java)
        }
    }

    private fun normalizeChinesePhone(phone: String): String {
        // "131-2345-6789" gives "13123456789"; 11 digits are kept as they are.
        val digits = phone.filter(Char::isDigit)
        // 库返回「+86 131 ... 」等形式时拼成 86131...，此时去掉前缀 86。
        return if (digits.length == 13 && digits.startsWith("86")) {
            digits.substring(2)
        } else {
            digits
        }
    }

    internal fun dingTalkCredential(code: String, state: String): OAuthCredentialDto {
        return OAuthCredentialDto(
            autologinToken = code,
            clientAuthCode = code,
            uuid = state,
        )
    }

    companion object
}

/*
 * Gets a Feishu authorization code by driving the LarkSSO SDK from a coroutine. requestCode
 * refreshes the secure config to get the app id, builds an SSO request with device id, scope and
 * challenge mode, logs it, then suspends in awaitSdkResult under a two-minute timeout. The SDK's
 * success and error callbacks become FeishuAuthResult values, and resumeOnce uses a per-request
 * AtomicBoolean so only the first outcome resumes the caller. On timeout or cancellation,
 * clearPendingSdkState empties the shared LarkSSO callback and request list.
 */
package com.bean.client.auth

import android.app.Activity
import android.content.Context
import android.util.Log
import com.bean.client.BuildConfig
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.ss.android.larksso.CallBackData
import com.ss.android.larksso.IGetDataCallback
import com.ss.android.larksso.LarkSSO
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Holds no per-request fields; each call's completion flag lives inside awaitSdkResult, but every
 * call drives the same LarkSSO.inst() object.
 */
@Singleton
class FeishuAuthLauncherImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
) : FeishuAuthLauncher {

    override suspend fun requestCode(activity: Activity, purpose: FeishuAuthPurpose): FeishuAuthResult {
        // The config is refreshed on every request, and a whitespace-only app id fails here before
        // the SDK is touched.
        val config = thirdPartySecureConfigRepository.refresh()
        val appId = config.feishu.appId.trim()
        if (appId.isBlank()) {
            return FeishuAuthResult.Failure("飞书登录尚未配置 AppId")
        }

        // Only the last 8 characters of this id reach the log below.
        val deviceId = ClientContextProvider(context).newContext().deviceId
        // With one scope and no separators, this yields a one-element list holding that scope.
        val scopeList = buildScopeList("contact:user.id:readonly")
        val language = "zh".trim().ifBlank { FEISHU_DEFAULT_LANGUAGE }
        val request = LarkSSO.Builder()
            .setAppId(appId)
            .setServer(FEISHU_SERVER)
            .setLanguage(language)
            .setDeviceId(deviceId)
            .setChallengeMode(BuildConfig.FEISHU_CHALLENGE_MODE)
            .setContext(activity)

        // An empty list leaves the SDK's scope setting untouched.
        if (scopeList.isNotEmpty()) {
            request.setScopeList(scopeList)
        }

        // Logs the first scope, the challenge mode and the device id tail, but no code or app id.
        Log.i(
            TAG,
            "event=feishu_open_auth_request purpose=${purpose.name} scope=${scopeList.firstOrNull().orEmpty().ifBlank { "-" }} " +
                "challengeMode=${BuildConfig.FEISHU_CHALLENGE_MODE} " +
                "callbackScheme=${"beanfeishu".ifBlank { "-" }} " +
                "deviceIdTail=${deviceId.takeLast(8)}",
        )

        // withTimeout cancels awaitSdkResult after 120000 ms; only the timeout is turned into a
        // Failure, while cancellation of the caller's own scope still propagates.
        return try {
            withTimeout(AUTH_TIMEOUT_MS) {
                awaitSdkResult(request)
            }
        } catch (_: TimeoutCancellationException) {
            // This also runs through invokeOnCancellation during the timeout; clearing twice just
            // leaves the callback null and the list empty.
            clearPendingSdkState()
            FeishuAuthResult.Failure("飞书授权超时，请重试")
        }
    }

    private suspend fun awaitSdkResult(request: LarkSSO.Builder): FeishuAuthResult =
        suspendCancellableCoroutine { continuation ->
            val completed = AtomicBoolean(false)

            // Runs on any cancellation, including the timeout above.
            continuation.invokeOnCancellation {
                clearPendingSdkState()
            }

            // startSSOVerify can throw synchronously, for example while launching; the catch below
            // turns that into a generic Failure.
            try {
                LarkSSO.inst().startSSOVerify(
                    request,
                    object : IGetDataCallback {
                        override fun onSuccess(callBackData: CallBackData) {
                            // A null code becomes empty, so it takes the blank branch and fails
                            // with ERR_NO_AUTH_CODE (-2).
                            val authCode = callBackData.code.orEmpty()
                            Log.i(TAG, "event=feishu_open_auth_success codeChars=${authCode.length}")
                            if (authCode.isBlank()) {
                                resumeOnce(
                                    completed,
                                    continuation,
                                    FeishuAuthResult.Failure("飞书授权未返回授权码", errorCode = ERR_NO_AUTH_CODE),
                                )
                                return
                            }
                            resumeOnce(completed, continuation, FeishuAuthResult.Success(authCode))
                        }

                        override fun onError(callBackData: CallBackData) {
                            // A missing or non-numeric code becomes null, is logged as 0 and gets
                            // the default message.
                            val errorCode = callBackData.code?.toIntOrNull()
                            Log.w(TAG, "event=feishu_open_auth_failed errorCode=${errorCode ?: 0}")
                            // -3 becomes Cancelled rather than a Failure carrying that code.
                            if (errorCode == ERR_USER_CANCEL) {
                                resumeOnce(completed, continuation, FeishuAuthResult.Cancelled)
                                return
                            }
                            resumeOnce(
                                completed,
                                continuation,
                                FeishuAuthResult.Failure(
                                    message = feishuErrorMessage(errorCode),
                                    errorCode = errorCode,
                                ),
                            )
                        }
                    },
                )
            } catch (error: Throwable) {
                Log.w(TAG, "event=feishu_open_auth_exception message=${error.message.orEmpty()}", error)
                resumeOnce(
                    completed,
                    continuation,
                    FeishuAuthResult.Failure("拉起飞书授权失败"),
                )
            }
        }

    /**
     * Sets the flag before checking isActive, so a second callback, or an exception after a
     * callback, is dropped, and nothing resumes after cancellation.
     */
    private fun resumeOnce(
        completed: AtomicBoolean,
        continuation: CancellableContinuation<FeishuAuthResult>,
        result: FeishuAuthResult,
    ) {
        if (completed.compareAndSet(false, true) && continuation.isActive) {
            continuation.resume(result)
        }
    }

    /**
     * Merges every scope into one space-separated element, e.g. "a,b; c" gives ["a b c"]; input
     * holding only separators gives an empty list.
     */
    private fun buildScopeList(rawScopes: String): ArrayList<String> {
        val scope = rawScopes
            .split(',', ';', '\n', '\t', ' ')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString(" ")
        return if (scope.isBlank()) {
            arrayListOf()
        } else {
            arrayListOf(scope)
        }
    }

    private fun clearPendingSdkState() {
        // runCatching swallows any error from touching the SDK's internal fields.
        runCatching {
            LarkSSO.inst().mCallback = null
            LarkSSO.inst().requestDataArrayList.clear()
        }
    }

    /**
     * Null and unlisted codes share the message used for ERR_AUTH_FAILED (-5).
     */
    private fun feishuErrorMessage(errorCode: Int?): String =
        when (errorCode) {
            ERR_LAUNCH_FAILED -> "拉起飞书失败，请确认已安装飞书"
            ERR_STATE_MISMATCH -> "飞书授权状态校验失败，请重试"
            ERR_NO_AUTH_CODE -> "飞书授权未返回授权码"
            ERR_USER_CANCEL -> "已取消飞书授权"
            ERR_AUTH_FAILED -> "飞书授权失败，请重新登录"
            ERR_BAD_PARAM -> "飞书授权参数错误"
            else -> "飞书授权失败，请重新登录"
        }

    /**
     * The negative ERR_ values are the codes compared against the SDK's onError codes.
     */
    private companion object {
        const val TAG = "FeishuAuthLauncher"
        const val FEISHU_SERVER = "Feishu"
        const val FEISHU_DEFAULT_LANGUAGE = "zh"
        const val AUTH_TIMEOUT_MS = 120_000L
        const val ERR_STATE_MISMATCH = -1
        const val ERR_NO_AUTH_CODE = -2
        const val ERR_USER_CANCEL = -3
        const val ERR_LAUNCH_FAILED = -4
        const val ERR_AUTH_FAILED = -5
        const val ERR_BAD_PARAM = -6
    }
}

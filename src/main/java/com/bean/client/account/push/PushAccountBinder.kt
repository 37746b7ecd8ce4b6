/*
 * Binds the current user's id as the push account on the Alibaba Cloud push service. The id comes
 * either from the stored session or from the caller. bindStoredUser is a suspend wrapper that
 * loads the id and hands it to bindUserId. bindUserId trims the id, skips blank values, starts the
 * asynchronous bind and logs the start, success, failure or exception.
 */
package com.bean.client.account.push

import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.bean.client.data.session.SessionRepository
import com.bean.client.push.PushDiagnostics

/**
 * 通过阿里云 `CloudPushService.bindAccount(account, callback)` 将推送设备与当前用户账号绑定。
 */
object PushAccountBinder {
    private const val TAG = "PushAccountBinder"

    /**
     * 使用 [SessionRepository.currentUserIdForGatewayHeader] 对齐阿里云账号绑定。
     */
    suspend fun bindStoredUser(context: Context) {
        val app = context.applicationContext
        val userId = SessionRepository(app).currentUserIdForGatewayHeader()
        bindUserId(context, userId)
    }

    fun bindUserId(context: Context, userId: String?) {
        // A null id becomes an empty string here, so null, empty and whitespace-only ids all take
        // the skip branch below; the trimmed value is the one that gets bound.
        val id = userId?.trim().orEmpty()
        if (id.isBlank()) {
            PushDiagnostics.w(TAG, "event=push_bind_skip reason=missing_user_id")
            return
        }
        try {
            // The service is fetched on each call rather than kept in a field; any Exception
            // thrown from here or from bindAccount is caught below and only logged, never rethrown
            // to the caller.
            val pushService: CloudPushService = PushServiceFactory.getCloudPushService()
            PushDiagnostics.i(
                TAG,
                "event=push_bind_start accountId=${PushDiagnostics.shortId(id)} " +
                    "deviceId=${PushDiagnostics.shortId(pushService.deviceId)}",
            )
            // bindAccount returns at once and the outcome arrives later through the callback, so
            // this method cannot tell its caller whether the bind succeeded.
            pushService.bindAccount(
                id,
                object : CommonCallback {
                    override fun onSuccess(response: String?) {
                        PushDiagnostics.i(
                            TAG,
                            "event=push_bind_success accountId=${PushDiagnostics.shortId(id)} " +
                                "response=${PushDiagnostics.sanitize(response)}",
                        )
                    }

                    override fun onFailed(errorCode: String?, errorMessage: String?) {
                        PushDiagnostics.w(
                            TAG,
                            "event=push_bind_failed accountId=${PushDiagnostics.shortId(id)} " +
                                "code=$errorCode message=${PushDiagnostics.sanitize(errorMessage)}",
                        )
                    }
                },
            )
        } catch (throwable: Exception) {
            PushDiagnostics.e(
                TAG,
                "event=push_bind_exception accountId=${PushDiagnostics.shortId(id)} " +
                    "message=${PushDiagnostics.sanitize(throwable.message)}",
                throwable,
            )
        }
    }
}

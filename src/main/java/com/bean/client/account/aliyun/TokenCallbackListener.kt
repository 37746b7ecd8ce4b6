/*
 * Handles reflective proxy calls for a listener whose callbacks are onTokenSuccess and
 * onTokenFailed, choosing the branch by method name. Each branch turns the first argument into a
 * string payload, logs it, and passes it to the gateway's handleTokenCallback with a success flag
 * and a finisher that shares this listener's completion flag and continuation. The helper class
 * and helper instance are held in Ref.ObjectRef holders and read only when a callback arrives, not
 * at construction. If either holder is still null then, an UninitializedPropertyAccessException is
 * thrown out of the proxy call.
 */
package com.bean.client.account.aliyun

import android.app.Activity
import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlin.jvm.internal.Ref

internal class TokenCallbackListener(
    private val gateway: AliyunOneKeyLoginGateway,
    private val activity: Activity,
    private val tokenCallbackHelperClass: Ref.ObjectRef<Class<*>?>,
    private val tokenCallbackHelper: Ref.ObjectRef<Any?>,
    private val completed: AtomicBoolean,
    private val continuation: CancellableContinuation<AliyunOneKeyLoginResult>,
) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
        when (method.name) {
            "onTokenSuccess" -> {
                // A missing argument array, an empty one or a null first argument all become an
                // empty payload, logged as payloadChars=0.
                val payload = args?.firstOrNull()?.toString().orEmpty()
                // On success only the payload length is logged, not its content.
                Log.i(
                    "AliyunOneKeyLogin",
                    "event=sdk_token_callback kind=success payloadChars=${payload.length}",
                )
                gateway.handleTokenCallback(
                    activity = activity,
                    helperClass = tokenCallbackHelperClass.element
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property tokenCallbackHelperClass has not been initialized",
                        ),
                    helper = tokenCallbackHelper.element
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property tokenCallbackHelper has not been initialized",
                        ),
                    payload = payload,
                    successCallback = true,
                    ListenerSuccessFinish(completed, continuation),
                )
            }
            "onTokenFailed" -> {
                val payload = args?.firstOrNull()?.toString().orEmpty()
                // On failure up to the first 300 characters of the payload are logged as well as
                // its length.
                Log.w(
                    "AliyunOneKeyLogin",
                    "event=sdk_token_callback kind=failure payloadChars=${payload.length} payload=${payload.take(300)}",
                )
                gateway.handleTokenCallback(
                    activity = activity,
                    helperClass = tokenCallbackHelperClass.element
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property tokenCallbackHelperClass has not been initialized",
                        ),
                    helper = tokenCallbackHelper.element
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property tokenCallbackHelper has not been initialized",
                        ),
                    payload = payload,
                    successCallback = false,
                    ListenerFailureFinish(completed, continuation),
                )
            }
        }
        // Every call returns null, and method names other than the two callbacks are otherwise
        // ignored.
        return null
    }
}

/*
 * Passed by TokenCallbackListener on onTokenFailed; forwards the result to
 * requestLoginTokenFinish, sharing the single-resume guard with every other finisher.
 */
package com.bean.client.account.aliyun

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

internal class ListenerFailureFinish(
    private val completed: AtomicBoolean,
    private val continuation: CancellableContinuation<AliyunOneKeyLoginResult>,
) : (AliyunOneKeyLoginResult) -> Unit {
    override fun invoke(result: AliyunOneKeyLoginResult) {
        requestLoginTokenFinish(completed, continuation, result)
    }
}

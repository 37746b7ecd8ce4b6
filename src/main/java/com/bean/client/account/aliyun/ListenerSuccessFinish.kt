/*
 * Passed by TokenCallbackListener on onTokenSuccess; forwards the result to
 * requestLoginTokenFinish, which only resumes if no result has completed yet.
 */
package com.bean.client.account.aliyun

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

internal class ListenerSuccessFinish(
    private val completed: AtomicBoolean,
    private val continuation: CancellableContinuation<AliyunOneKeyLoginResult>,
) : (AliyunOneKeyLoginResult) -> Unit {
    override fun invoke(result: AliyunOneKeyLoginResult) {
        requestLoginTokenFinish(completed, continuation, result)
    }
}

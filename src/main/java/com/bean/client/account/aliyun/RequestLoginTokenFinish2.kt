/*
 * Wraps the shared completion flag and continuation as a one-argument function, so a callback site
 * can hand any result to requestLoginTokenFinish.
 */
package com.bean.client.account.aliyun

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

internal class RequestLoginTokenFinish2(
    private val completed: AtomicBoolean,
    private val continuation: CancellableContinuation<AliyunOneKeyLoginResult>,
) : (AliyunOneKeyLoginResult) -> Unit {
    override fun invoke(result: AliyunOneKeyLoginResult) {
        requestLoginTokenFinish(completed, continuation, result)
    }
}

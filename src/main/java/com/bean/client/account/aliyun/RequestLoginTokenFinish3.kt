/*
 * Binds the same flag and continuation into a function object that forwards one result to
 * requestLoginTokenFinish, which lets only the first one through.
 */
package com.bean.client.account.aliyun

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

internal class RequestLoginTokenFinish3(
    private val completed: AtomicBoolean,
    private val continuation: CancellableContinuation<AliyunOneKeyLoginResult>,
) : (AliyunOneKeyLoginResult) -> Unit {
    override fun invoke(result: AliyunOneKeyLoginResult) {
        requestLoginTokenFinish(completed, continuation, result)
    }
}

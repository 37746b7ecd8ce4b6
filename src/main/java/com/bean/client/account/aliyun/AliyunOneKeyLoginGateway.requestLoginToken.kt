/*
 * Resumes the shared login continuation with the first result only; the compare-and-set turns
 * later or concurrent results into no-ops, so it resumes at most once.
 */
package com.bean.client.account.aliyun

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * 只让第一个结果恢复协程，之后到达的结果会被忽略。
 */
internal fun requestLoginTokenFinish(
    completed: AtomicBoolean,
    continuation: CancellableContinuation<AliyunOneKeyLoginResult>,
    result: AliyunOneKeyLoginResult,
) {
    if (completed.compareAndSet(false, true)) {
        continuation.resume(result)
    }
}

/*
 * Sets the shared completion flag when invoked, with or without a throwable, so no finisher can
 * resume the continuation afterwards.
 */
package com.bean.client.account.aliyun

import java.util.concurrent.atomic.AtomicBoolean

internal class TokenCompletionErrorHandler(
    private val completed: AtomicBoolean,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        completed.set(true)
    }
}

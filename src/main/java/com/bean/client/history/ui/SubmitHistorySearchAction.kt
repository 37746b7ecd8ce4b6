/*
 * Wraps the fragment's submitHistorySearch as a zero-argument callable bound to one receiver, so
 * it can be passed where a function value is expected.
 */
package com.bean.client.history.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SubmitHistorySearchAction(receiver: Any) :
        FunctionReferenceImpl(
                /* arity = */ 0,
                /* receiver = */ receiver,
                /* owner = */ HistoryListFragment::class.java,
                /* name = */ "submitHistorySearch",
                /* signature = */ "submitHistorySearch()V",
                /* flags = */ 0,
        ),
        Function0<Any?> {
    /**
     * The receiver is cast on every call, so a receiver of the wrong type throws
     * ClassCastException only here.
     */
    override fun invoke() {
        (receiver as HistoryListFragment).submitHistorySearch()
    }
}

/*
 * Wraps the fragment's stabilizeInteractiveLayerOrder as a zero-argument callable bound to one
 * receiver, so it can be handed to code that expects a function value.
 */
package com.bean.client.history.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class StabilizeLayerOrderAction(receiver: Any) :
        FunctionReferenceImpl(
                /* arity = */ 0,
                /* receiver = */ receiver,
                /* owner = */ HistoryListFragment::class.java,
                /* name = */ "stabilizeInteractiveLayerOrder",
                /* signature = */ "stabilizeInteractiveLayerOrder()V",
                /* flags = */ 0,
        ),
        Function0<Any?> {
    /**
     * The stored receiver is cast back on each call, so a receiver that is not a
     * HistoryListFragment fails only when invoked.
     */
    override fun invoke() {
        (receiver as HistoryListFragment).stabilizeInteractiveLayerOrder()
    }
}

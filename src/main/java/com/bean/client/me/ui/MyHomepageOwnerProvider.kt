/*
 * Adapts an owner-producing function into a callable class; each invocation calls the producer
 * again, and nothing is cached here.
 */
package com.bean.client.me.ui

import androidx.lifecycle.ViewModelStoreOwner

class MyHomepageOwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}

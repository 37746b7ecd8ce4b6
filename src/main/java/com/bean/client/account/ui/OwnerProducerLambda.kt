/*
 * Calls the wrapped owner producer again on every invoke, so nothing is cached.
 */
package com.bean.client.account.ui

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducerLambda(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}

/*
 * Function object that calls the wrapped owner producer anew each time it is invoked.
 */
package com.bean.client.files.ui

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelsStoreOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}

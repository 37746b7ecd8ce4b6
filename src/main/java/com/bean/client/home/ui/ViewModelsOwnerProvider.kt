/*
 * Calls its producer on every invoke; HomeListFragment wraps it in lazy, so the call happens once.
 */
package com.bean.client.home.ui

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsOwnerProvider(
  private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}

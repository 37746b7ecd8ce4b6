/*
 * Wraps an owner producer as a class, and each call delegates to that producer.
 */
package com.bean.client.files.ui

import androidx.lifecycle.ViewModelStoreOwner

internal class FilesListViewModelsOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}

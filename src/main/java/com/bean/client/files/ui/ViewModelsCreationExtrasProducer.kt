/*
 * Supplies CreationExtras for a view model. It uses the explicit producer's result when there is
 * one, then the owner's default extras if the owner has a default factory, and
 * CreationExtras.Empty otherwise.
 */
package com.bean.client.files.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class ViewModelsCreationExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: run {
            val owner = ownerDelegate.value
            val factoryOwner = if (owner is HasDefaultViewModelProviderFactory) owner else null
            factoryOwner?.defaultViewModelCreationExtras
        } ?: CreationExtras.Empty
    }
}

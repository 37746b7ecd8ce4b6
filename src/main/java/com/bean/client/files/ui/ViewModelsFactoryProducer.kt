/*
 * Chooses the factory for a view model: the store owner's default factory when the owner provides
 * one, and otherwise the fragment's own default factory. The lazy owner is resolved on the first
 * call.
 */
package com.bean.client.files.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelsFactoryProducer(private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        val factoryOwner = if (owner is HasDefaultViewModelProviderFactory) owner else null
        val defaultFactory = factoryOwner?.defaultViewModelProviderFactory
        var factory = defaultFactory
        factory = factory ?: fragment.defaultViewModelProviderFactory
        return factory
    }
}

/*
 * Gives createViewModelLazy the ViewModelStore of the lazily resolved owner, so the view model
 * lives as long as that store.
 */
package com.bean.client.home.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

class ViewModelsStoreProvider(
  private val ownerLazy: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerLazy.value.viewModelStore
}

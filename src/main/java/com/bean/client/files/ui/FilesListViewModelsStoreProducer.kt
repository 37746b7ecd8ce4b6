/*
 * Gives the ViewModelStore of the lazily resolved owner, resolving the owner on first use.
 */
package com.bean.client.files.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

internal class FilesListViewModelsStoreProducer(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}

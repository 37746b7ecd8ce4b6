/*
 * Returns the view model store of the lazily resolved owner; the first call initializes the Lazy,
 * and later calls reuse it.
 */
package com.bean.client.me.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class PersonalLexiconViewModelStoreLambda(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }

}

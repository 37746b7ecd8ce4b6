/*
 * Wraps a view model as a no-argument callable; each call casts the bound receiver back and asks
 * it to load more items.
 */
package com.bean.client.me.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** 持有 [viewModel] 引用的加载更多回调。 */
internal class LoadMoreReference(
    viewModel: ProfileFavoritesViewModel,
) : FunctionReferenceImpl(0, viewModel, ProfileFavoritesViewModel::class.java, "loadMore", "loadMore()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ProfileFavoritesViewModel).loadMore()
    }
}

/*
 * Binds a view model into a one-argument callable over DeliverableItem for code that takes a plain
 * function; each call casts the bound receiver back and asks it to remove that favorite.
 */
package com.bean.client.me.ui

import com.bean.client.deliverables.DeliverableItem

import kotlin.jvm.internal.FunctionReferenceImpl

/** 持有 [viewModel] 引用，替代 `viewModel::removeFavorite`。 */
internal class RemoveFavoriteReference(
    viewModel: ProfileFavoritesViewModel,
) : FunctionReferenceImpl(1, viewModel, ProfileFavoritesViewModel::class.java, "removeFavorite", "removeFavorite(Lcom/bean/client/deliverables/DeliverableItem;)V", 0),
    Function1<DeliverableItem, Any?> {
    override fun invoke(p1: DeliverableItem) {
        (receiver as ProfileFavoritesViewModel).removeFavorite(p1)
    }
}

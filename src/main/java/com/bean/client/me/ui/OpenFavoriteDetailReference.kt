/*
 * Binds a favorites fragment into a one-argument callable over DeliverableItem, so code that
 * accepts a plain function can open an item's detail screen; each call casts the bound receiver
 * back to the fragment and forwards the item.
 */
package com.bean.client.me.ui

import com.bean.client.deliverables.DeliverableItem

import kotlin.jvm.internal.FunctionReferenceImpl

/** 持有 [fragment] 引用，替代 `fragment::openFavoriteDetail`。 */
internal class OpenFavoriteDetailReference(
    fragment: ProfileFavoritesFragment,
) : FunctionReferenceImpl(1, fragment, ProfileFavoritesFragment::class.java, "openFavoriteDetail", "openFavoriteDetail(Lcom/bean/client/deliverables/DeliverableItem;)V", 0),
    Function1<DeliverableItem, Any?> {
    override fun invoke(p1: DeliverableItem) {
        (receiver as ProfileFavoritesFragment).openFavoriteDetail(p1)
    }
}

/*
 * Binds a favorites fragment into a no-argument callable that reorders the search layers; each
 * call casts the bound receiver back and runs stabilizeSearchLayerOrder.
 */
package com.bean.client.me.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** 持有 [fragment] 引用，替代 `fragment::stabilizeSearchLayerOrder`。 */
internal class StabilizeSearchLayerOrderReference(
    fragment: ProfileFavoritesFragment,
) : FunctionReferenceImpl(0, fragment, ProfileFavoritesFragment::class.java, "stabilizeSearchLayerOrder", "stabilizeSearchLayerOrder()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ProfileFavoritesFragment).stabilizeSearchLayerOrder()
    }
}

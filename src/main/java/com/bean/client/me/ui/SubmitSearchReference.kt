/*
 * Binds a favorites fragment into a no-argument callable; each call casts the bound receiver back
 * and submits the current search input.
 */
package com.bean.client.me.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** 持有 [fragment] 引用，替代 `fragment::submitSearch`。 */
internal class SubmitSearchReference(
    fragment: ProfileFavoritesFragment,
) : FunctionReferenceImpl(0, fragment, ProfileFavoritesFragment::class.java, "submitSearch", "submitSearch()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ProfileFavoritesFragment).submitSearch()
    }
}

/*
 * Binds a favorites fragment into a one-argument Boolean callable; each call casts the bound
 * receiver back and turns the voice search cancel look on or off.
 */
package com.bean.client.me.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** 持有 [fragment] 引用，替代匿名 `(Boolean) -> Unit`。 */
internal class VoiceSearchCancellingReference(
    fragment: ProfileFavoritesFragment,
) : FunctionReferenceImpl(1, fragment, ProfileFavoritesFragment::class.java, "setVoiceSearchCancelling", "setVoiceSearchCancelling(Z)V", 0),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) {
        (receiver as ProfileFavoritesFragment).setVoiceSearchCancelling(p1)
    }
}

/*
 * Calls ownerProducer on each invocation and returns whatever owner it yields.
 */
package com.bean.client.me.ui

import androidx.lifecycle.ViewModelStoreOwner

private class PersonalLexiconViewModelOwnerLambda(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }

}

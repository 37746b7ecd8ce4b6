/*
 * Calls the wrapped producer and casts its result to ViewModelStoreOwner; any other result, null
 * included, makes the cast throw.
 */
package com.bean.client.me.ui

import androidx.lifecycle.ViewModelStoreOwner

import kotlin.jvm.internal.Lambda

/** 包装 [ownerProducer]，将其结果作为 ViewModelStoreOwner 返回。 */
class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> Any?,
) : Lambda<ViewModelStoreOwner>(0), Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke() as ViewModelStoreOwner
}

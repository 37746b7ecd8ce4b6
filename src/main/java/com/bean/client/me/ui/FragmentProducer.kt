/*
 * A zero-argument function that returns the fragment it was built with, on every call.
 */
package com.bean.client.me.ui

import androidx.fragment.app.Fragment

import kotlin.jvm.internal.Lambda

/** 返回固定 [fragment] 的 owner 提供者。 */
class FragmentProducer(
    private val fragment: Fragment,
) : Lambda<Fragment>(0), Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}

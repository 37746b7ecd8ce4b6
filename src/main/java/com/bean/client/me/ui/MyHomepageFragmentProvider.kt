/*
 * Wraps one Fragment as a function that returns that same instance on every call.
 */
package com.bean.client.me.ui

import androidx.fragment.app.Fragment

class MyHomepageFragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}

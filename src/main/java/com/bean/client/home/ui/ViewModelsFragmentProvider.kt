/*
 * A function object that always returns the fragment it was built with; it serves as the owner
 * producer.
 */
package com.bean.client.home.ui

import androidx.fragment.app.Fragment

class ViewModelsFragmentProvider(
  private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}

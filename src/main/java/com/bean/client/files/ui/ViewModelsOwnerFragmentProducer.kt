/*
 * Function object that returns the fragment it was built with on every call.
 */
package com.bean.client.files.ui

import androidx.fragment.app.Fragment

private class ViewModelsOwnerFragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}

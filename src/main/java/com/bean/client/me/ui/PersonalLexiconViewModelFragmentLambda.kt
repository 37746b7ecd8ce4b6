/*
 * A producer that returns the fragment it was built with on every call.
 */
package com.bean.client.me.ui

import androidx.fragment.app.Fragment

private class PersonalLexiconViewModelFragmentLambda(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }

}

/*
 * Returns the fragment it was built with, as a producer function.
 */
package com.bean.client.files.ui

import androidx.fragment.app.Fragment

internal class FilesListViewModelsFragmentProducer(
    private val thisViewModels: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}

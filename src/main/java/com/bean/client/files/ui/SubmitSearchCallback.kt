/*
 * Function object that forwards each call to the fragment's submitSearch.
 */
package com.bean.client.files.ui

internal class SubmitSearchCallback(
    private val fragment: FilesListFragment
) : () -> Unit {
    override fun invoke() {
        fragment.submitSearch()
    }
}

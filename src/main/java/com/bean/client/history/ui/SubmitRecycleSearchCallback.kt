/*
 * Adapts the fragment's submitRecycleSearch as a no-argument callback object.
 */
package com.bean.client.history.ui

internal class SubmitRecycleSearchCallback(
    private val fragment: RecycleBinFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.submitRecycleSearch()
    }
}

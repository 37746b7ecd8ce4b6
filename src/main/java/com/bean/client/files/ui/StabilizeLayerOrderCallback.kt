/*
 * Function object that forwards each call to the fragment's stabilizeInteractiveLayerOrder.
 */
package com.bean.client.files.ui

internal class StabilizeLayerOrderCallback(
    private val fragment: FilesListFragment
) : () -> Unit {
    override fun invoke() {
        fragment.stabilizeInteractiveLayerOrder()
    }
}

/*
 * Adapts the fragment's stabilizeSearchLayerOrder as a no-argument callback.
 */
package com.bean.client.history.ui

internal class StabilizeSearchLayerOrderCallback(
    private val fragment: RecycleBinFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.stabilizeSearchLayerOrder()
    }
}

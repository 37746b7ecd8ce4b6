/*
 * Function object that calls stabilizeInteractiveLayerOrder on its fragment each time it is
 * invoked.
 */
package com.bean.client.files.ui

private class SetupSearchStabilizeAction(receiver: FilesExploreFragment) : () -> Unit {
    private val receiver: FilesExploreFragment = receiver
    override fun invoke() {
        receiver.stabilizeInteractiveLayerOrder()
    }
}

/*
 * Function object that calls submitSearch on its fragment each time it is invoked.
 */
package com.bean.client.files.ui

private class SetupSearchSubmitAction(receiver: FilesExploreFragment) : () -> Unit {
    private val receiver: FilesExploreFragment = receiver
    override fun invoke() {
        receiver.submitSearch()
    }
}

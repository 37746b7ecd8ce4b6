/*
 * A no-argument callback that calls the fragment's stabilizeInteractiveLayerOrder each time it is
 * invoked.
 */
package com.bean.client.me.ui

private class PersonalLexiconLayerOrderStabilizer(
    private val fragment: PersonalLexiconFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.stabilizeInteractiveLayerOrder()
    }

}

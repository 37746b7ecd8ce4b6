/*
 * A no-argument callback that calls the fragment's submitSearch on each invocation.
 */
package com.bean.client.me.ui

private class PersonalLexiconSearchSubmitAction(
    private val fragment: PersonalLexiconFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.submitSearch()
    }

}

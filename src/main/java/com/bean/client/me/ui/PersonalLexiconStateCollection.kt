/*
 * Suspends while collecting the view model's state flow, rendering each emitted state through
 * PersonalLexiconStateCollector.
 */
package com.bean.client.me.ui

private suspend fun collectPersonalLexiconState(fragment: PersonalLexiconFragment) {
    fragment.viewModel.state.collect(PersonalLexiconStateCollector(fragment))
}

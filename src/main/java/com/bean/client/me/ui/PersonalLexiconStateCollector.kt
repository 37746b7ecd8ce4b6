/*
 * A FlowCollector that passes each emitted PersonalLexiconUiState to the fragment's render, one
 * state at a time in emission order.
 */
package com.bean.client.me.ui

import kotlinx.coroutines.flow.FlowCollector

internal class PersonalLexiconStateCollector(
    private val fragment: PersonalLexiconFragment,
) : FlowCollector<PersonalLexiconUiState> {
    override suspend fun emit(value: PersonalLexiconUiState) {
        fragment.render(value)
    }

}

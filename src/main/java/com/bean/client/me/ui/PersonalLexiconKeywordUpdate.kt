/*
 * After a 350 ms delay, sets the view model's keyword to the editable's text, or to an empty
 * string when it is null.
 */
package com.bean.client.me.ui

import android.text.Editable
import kotlinx.coroutines.delay

private suspend fun updatePersonalLexiconKeywordAfterDelay(
    fragment: PersonalLexiconFragment,
    editable: Editable?,
) {
    delay(350L)
    fragment.viewModel.setKeyword(editable?.toString().orEmpty())
}

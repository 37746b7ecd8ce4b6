/*
 * Waits 350 ms, then sets the keyword; if the coroutine is cancelled during the wait, the keyword
 * is never set.
 */
package com.bean.client.me.ui

import kotlinx.coroutines.delay

internal suspend fun ProfileFavoritesFragment.setKeywordAfterDelay(text: String) {
    delay(350)
    viewModel.setKeyword(text)
}

/*
 * Shows the user-info load failure prompt only once loading has finished.
 */
package com.bean.client.me.ui

internal object MeUserInfoLoadFailurePromptPolicy {
    fun shouldShow(state: MeUiState): Boolean = state.userInfoLoadFailurePrompt && !state.loading
}

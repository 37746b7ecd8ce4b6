/*
 * Collects viewModel state; a loginRequired emission opens login instead of rendering it.
 */
package com.bean.client.voice.ui

internal suspend fun SelectGenerateToolActivity.observeGenerateState() {
    viewModel.state.collect { state ->
        if (state.loginRequired) {
            openLogin()
        } else {
            render(state)
        }
    }
}

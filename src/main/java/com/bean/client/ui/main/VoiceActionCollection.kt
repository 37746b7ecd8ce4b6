/*
 * Feeds every voice UI state into VoiceActionCollector, which turns pending flags into navigation.
 */
package com.bean.client.ui.main

internal suspend fun MainShellFragment.collectVoiceActions() {
    voiceViewModel.uiState.collect(VoiceActionCollector(this))
}

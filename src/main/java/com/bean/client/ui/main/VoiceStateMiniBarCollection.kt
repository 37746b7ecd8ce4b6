package com.bean.client.ui.main

internal suspend fun MainShellFragment.collectVoiceStateMiniBar() {
    // Each voice UI state updates both the FAB and the mini bar.
    voiceViewModel.uiState.collect(VoiceStateMiniBarCollector(this))
}

/*
 * Drives the mini bar's visibility from the voice ViewModel's global visibility flow.
 */
package com.bean.client.ui.main

internal suspend fun MainShellFragment.collectMiniBarVisibility() {
    voiceViewModel.globalMiniBarVisible.collect(MiniBarVisibilityCollector(this))
}

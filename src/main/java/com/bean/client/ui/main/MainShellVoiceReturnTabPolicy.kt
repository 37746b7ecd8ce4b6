/*
 * Picks tab indexes around voice entry so that the voice tab is not used as its own origin or
 * return target, and a supplied index is used in its place.
 */
package com.bean.client.ui.main

internal object MainShellVoiceReturnTabPolicy {
    fun originForVoiceEntry(
        currentTabIndex: Int,
        voiceTabIndex: Int,
        previousOriginTabIndex: Int
    ): Int {
        // With voice at index 1, entering from tab 2 records 2, while entering from tab 1 keeps
        // the earlier origin.
        return currentTabIndex.takeIf { it != voiceTabIndex } ?: previousOriginTabIndex
    }

    fun targetTab(
        originTabIndex: Int,
        voiceTabIndex: Int,
        fallbackTabIndex: Int
    ): Int {
        // An origin equal to the voice tab falls back to fallbackTabIndex.
        return originTabIndex.takeIf { it != voiceTabIndex } ?: fallbackTabIndex
    }
}

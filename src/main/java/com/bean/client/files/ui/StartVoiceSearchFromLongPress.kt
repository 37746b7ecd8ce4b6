/*
 * Handles a long press on voice search: it prompts for login when the policy asks for it, stops if
 * the touch was released or the binding is gone, and otherwise marks auth granted and begins voice
 * search.
 */
package com.bean.client.files.ui

import android.view.View

private suspend fun FilesExploreFragment.startVoiceSearchFromLongPress(view: View) {
    // A failing token lookup is treated as having no token.
    val hasToken = runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)
    if (FilesVoiceSearchGesturePolicy.shouldPromptLogin(hasToken)) {
        view.parent?.requestDisallowInterceptTouchEvent(false)
        showVoiceSearchLoginRequiredDialog()
        return
    }
    if (!voiceSearchTouchHeld || _binding == null) {
        voiceSearchStartedByLongPress = false
        view.parent?.requestDisallowInterceptTouchEvent(false)
        return
    }
    voiceSearchAuthGranted = true
    beginVoiceSearch()
}

/*
 * Finishes a long-press voice search: it shows a login dialog when FilesVoiceSearchGesturePolicy
 * asks for one, and otherwise starts searching only while the touch is held and the binding
 * exists.
 */
package com.bean.client.files.ui

import android.view.View

internal suspend fun FilesListFragment.completeVoiceSearchFromLongPress(view: View) {
    // A token check that throws is treated as signed out.
    val authenticated = runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)
    if (FilesVoiceSearchGesturePolicy.shouldPromptLogin(authenticated)) {
        view.parent?.requestDisallowInterceptTouchEvent(false)
        showVoiceSearchLoginRequiredDialog()
        return
    }
    if (voiceSearchTouchHeld && _binding != null) {
        voiceSearchAuthGranted = true
        beginVoiceSearch()
    } else {
        voiceSearchStartedByLongPress = false
        view.parent?.requestDisallowInterceptTouchEvent(false)
    }
}

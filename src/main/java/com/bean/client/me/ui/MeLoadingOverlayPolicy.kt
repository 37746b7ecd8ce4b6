/*
 * Shows the loading overlay while any profile save, account binding, feedback submission, or
 * voiceprint submission or deletion flag is set.
 */
package com.bean.client.me.ui

internal object MeLoadingOverlayPolicy {
    fun shouldShow(state: MeUiState): Boolean =
        state.savingProfile ||
            state.phoneBinding ||
            state.weChatBinding ||
            state.dingTalkBinding ||
            state.feishuBinding ||
            state.feedbackSubmitting ||
            state.voiceprintSubmitting ||
            state.voiceprintDeleting
}

/*
 * Maps login, voiceprint status and busy flags to the voiceprint section's presentation, with no
 * state of its own. vipEnabled gates the section, entrance and delete visibility, and busy flags
 * hide the register list and disable the status text.
 */
package com.bean.client.me.ui

internal object MeVoiceprintSectionPolicy {
    fun resolve(
        loggedIn: Boolean,
        voiceprintStatusEnabled: Boolean,
        hasVoiceprint: Boolean,
        hasDisplayName: Boolean,
        voiceprintLoading: Boolean,
        voiceprintSubmitting: Boolean,
        voiceprintDeleting: Boolean,
    ): MeVoiceprintSectionPresentation {
        val vipEnabled = loggedIn && voiceprintStatusEnabled
        val hasRegisteredVoiceprint = vipEnabled && hasVoiceprint
        // Busy if any one of the three operations is running, whether or not vipEnabled is set.
        val voiceprintBusy =
            voiceprintLoading ||
                voiceprintSubmitting ||
                voiceprintDeleting
        val voiceprintActionsEnabled = !voiceprintBusy
        val showDelete = vipEnabled && hasVoiceprint && hasDisplayName
        // Entrance alpha is 58 when not enabled, 204 when registered and 170 otherwise; stroke is
        // 90 only when registered.
        val backgroundAlpha =
            when {
                !vipEnabled -> 58
                hasRegisteredVoiceprint -> 204
                else -> 170
            }
        val strokeAlpha =
            when {
                hasRegisteredVoiceprint -> 90
                else -> 56
            }

        return MeVoiceprintSectionPresentation(
            showSection = vipEnabled,
            showRegisterList = voiceprintActionsEnabled,
            showEntrance = vipEnabled,
            isVoiceprintRegistered = hasRegisteredVoiceprint,
            showEditButton = showDelete,
            entranceBackgroundAlpha = backgroundAlpha,
            entranceStrokeAlpha = strokeAlpha,
            entranceEnabled = vipEnabled,
            statsText =
                when {
                    // Deleting outranks loading, which outranks hasVoiceprint; text and visibility
                    // read the ungated hasVoiceprint, while statsEnabled also needs vipEnabled.
                    voiceprintDeleting -> MeVoiceprintStatusText.Deleting
                    voiceprintLoading -> MeVoiceprintStatusText.Loading
                    hasVoiceprint -> MeVoiceprintStatusText.Clear
                    else -> MeVoiceprintStatusText.Collect
                },
            statsVisible = hasVoiceprint || voiceprintLoading,
            statsEnabled = vipEnabled && voiceprintActionsEnabled,
            statsAlpha = if (voiceprintDeleting) 0.55f else 1f,
            deleteVisible = vipEnabled,
        )
    }
}

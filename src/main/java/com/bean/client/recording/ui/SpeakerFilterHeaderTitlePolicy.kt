/*
 * Returns the trimmed selected name, or defaultTitle when it is null or blank.
 */
package com.bean.client.recording.ui

object SpeakerFilterHeaderTitlePolicy {
    fun title(defaultTitle: String, selectedSpeakerDisplayName: String?): String {
        return selectedSpeakerDisplayName?.trim().orEmpty().ifEmpty { defaultTitle }
    }
}

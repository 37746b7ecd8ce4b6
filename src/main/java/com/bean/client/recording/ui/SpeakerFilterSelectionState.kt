/*
 * Filter selection that is active whenever a speaker code or name is set.
 */
package com.bean.client.recording.ui

data class SpeakerFilterSelectionState(
    val speakerCode: String? = null,
    val speakerName: String? = null,
) {
    val isActive: Boolean get() = speakerCode != null || speakerName != null
}

/*
 * Recomputes a speaker filter selection after a speaker is renamed, so it stays on the same
 * speaker. A selection by code keeps its code, and takes the new name only when that code is the
 * renamed one. A name-only selection follows the rename when it matched the previous name. Blank
 * or whitespace-only inputs count as absent, and an empty state is returned when neither a code
 * nor a name survives.
 */
package com.bean.client.recording.ui

object SpeakerRenameFilterStatePolicy {
    fun selectionAfterRename(
        currentSelection: SpeakerFilterSelectionState,
        renamedSpeakerCode: String,
        previousSpeakerName: String,
        newSpeakerName: String
    ): SpeakerFilterSelectionState {
        val selectedCode = currentSelection.speakerCode.cleanOrNull()
        val selectedName = currentSelection.speakerName.cleanOrNull()
        val renamedCode = renamedSpeakerCode.cleanOrNull()
        val previousName = previousSpeakerName.cleanOrNull()
        val renamedName = newSpeakerName.cleanOrNull()

        if (selectedCode != null && renamedCode != null && selectedCode == renamedCode) {
            return SpeakerFilterSelectionState(
                speakerCode = selectedCode,
                speakerName = renamedName
            )
        }

        // A code that belongs to another speaker keeps its own stored name unchanged.
        if (selectedCode != null) {
            return SpeakerFilterSelectionState(
                speakerCode = selectedCode,
                speakerName = selectedName
            )
        }

        if (selectedName != null && previousName != null && selectedName == previousName) {
            return SpeakerFilterSelectionState(
                speakerName = renamedName
            )
        }

        if (selectedName != null) {
            return SpeakerFilterSelectionState(
                speakerName = selectedName
            )
        }

        return SpeakerFilterSelectionState()
    }

    private fun String?.cleanOrNull(): String? {
        return this?.trim()?.takeIf { it.isNotEmpty() }
    }
}

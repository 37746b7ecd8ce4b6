/*
 * Private enum with exactly two constants, SINGLE and BATCH.
 */
package com.bean.client.recording.ui

private enum class SpeakerRenameDialogMode {
    SINGLE,
    BATCH,
}

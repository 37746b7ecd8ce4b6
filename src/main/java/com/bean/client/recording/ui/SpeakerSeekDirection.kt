/*
 * Declares three private direction values for seeking between speakers.
 */
package com.bean.client.recording.ui

private enum class SpeakerSeekDirection {
    FORWARD,
    BACKWARD,
    FORWARD_WRAP
}

/*
 * Declares three values, Microphone, Stop and Progress, for a voiceprint button's glyph.
 */
package com.bean.client.me.ui

enum class MeVoiceprintButtonGlyph {
    Microphone,
    Stop,
    Progress,
}

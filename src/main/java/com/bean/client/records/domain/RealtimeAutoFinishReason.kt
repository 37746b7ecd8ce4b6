/*
 * Auto-finish reasons; each wireValue string equals its constant's name, NONE included.
 */
package com.bean.client.records.domain

enum class RealtimeAutoFinishReason(
    val wireValue: String,
) {
    NONE("NONE"),
    MAX_DURATION_LIMIT("MAX_DURATION_LIMIT"),
    NO_VOICE_LIMIT("NO_VOICE_LIMIT"),
    BACKGROUND_POLICY("BACKGROUND_POLICY"),
}

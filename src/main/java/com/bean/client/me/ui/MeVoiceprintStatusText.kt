/*
 * Which status message the voiceprint section shows.
 */
package com.bean.client.me.ui

internal enum class MeVoiceprintStatusText {
    Loading,
    Deleting,
    Clear,
    Collect,
}

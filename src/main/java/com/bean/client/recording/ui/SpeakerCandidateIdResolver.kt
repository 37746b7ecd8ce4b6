/*
 * Exposes speakerCandidateIdFor as a function from a speaker label to a nullable candidate id,
 * returning whatever the activity gives.
 */
package com.bean.client.recording.ui

import androidx.media3.common.util.UnstableApi

/** Resolves speaker labels to candidate ids. */
@UnstableApi
private class SpeakerCandidateIdResolver(private val activity: RecordingDetailActivity) : (String) -> String? {
    override fun invoke(speaker: String): String? = activity.speakerCandidateIdFor(speaker)
}

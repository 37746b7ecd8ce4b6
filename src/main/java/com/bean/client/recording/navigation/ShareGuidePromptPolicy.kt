/*
 * Pure Boolean rules deciding when the share guide prompt appears and when a share click consumes
 * it; sample or guide content never qualifies.
 */
package com.bean.client.recording.navigation

object ShareGuidePromptPolicy {
    const val PROMPT_DELAY_MS = 10_000L

    fun shouldShow(hasConsumed: Boolean): Boolean {
        return !hasConsumed
    }

    fun shouldShowForDetail(
        isSampleOrGuide: Boolean,
        loginPromptVisible: Boolean,
        hasLoginSession: Boolean = true
    ): Boolean {
        // All three conditions must hold, and a login session is assumed when the flag is omitted.
        return !isSampleOrGuide && !loginPromptVisible && hasLoginSession
    }

    fun shouldConsumeShareClick(isSampleOrGuide: Boolean): Boolean {
        return !isSampleOrGuide
    }
}

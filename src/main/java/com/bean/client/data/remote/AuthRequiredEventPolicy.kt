/*
 * Decides whether a login-required failure should raise an event. It never does for requests sent
 * without authorization, or for codes that AuthFailureDetector rejects. It always does outside
 * stage S0.
 */
package com.bean.client.data.remote

object AuthRequiredEventPolicy {
    private const val S0_STAGE = "S0"

    fun shouldEmitAuthRequiredEvent(
        code: String?,
        currentHomeStage: String?,
        hasEffectiveRecording: Boolean? = null,
        requestHadAuthorization: Boolean = true,
    ): Boolean {
        if (!requestHadAuthorization) {
            return false
        }
        if (!AuthFailureDetector.isLoginRequiredCode(code)) {
            return false
        }
        if (!isS0Stage(currentHomeStage)) {
            return true
        }
        // In stage S0, only emit when the request carried an effective recording.
        return hasEffectiveRecording == true
    }

    /**
     * Null stage counts as not S0, so such failures always emit.
     */
    private fun isS0Stage(stage: String?): Boolean =
        stage?.trim()?.equals(S0_STAGE, ignoreCase = true) == true
}

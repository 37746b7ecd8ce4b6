package com.bean.client.monkey

/** What PushIdCopyPolicy decides when the PushID copy button is tapped. */
sealed interface PushIdCopyDecision {
    data class Copy(val value: String) : PushIdCopyDecision

    data object InitializeThenCopy : PushIdCopyDecision

    data class Unavailable(val message: String) : PushIdCopyDecision
}

/*
 * Reports whether the S1_C visual applies. A non-blank subState decides on its own, and the stage
 * is compared only when subState is null or blank. Both values are trimmed and uppercased first.
 */
package com.bean.client.home.ui

import com.bean.client.home.domain.HomeLifecycleState

internal object HomeS1CVisualPolicy {

    private const val S1_C = "S1_C"

    fun shouldUse(lifecycleState: HomeLifecycleState?): Boolean {
        val normalizedSubState = lifecycleState?.subState.normalizedState()
        if (normalizedSubState != null) return normalizedSubState == S1_C
        return lifecycleState?.stage.normalizedState() == S1_C
    }

    private fun String?.normalizedState(): String? = this
        ?.trim()
        ?.uppercase()
        ?.takeIf { it.isNotEmpty() }
}

/*
 * Starts the fragment's three view-lifetime collectors, each in its own coroutine in the given
 * scope, so that one suspended collect does not hold up the others.
 */
package com.bean.client.ui.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun MainShellFragment.startViewCreatedCollectors(scope: CoroutineScope) {
    scope.launch { collectMiniBarVisibility() }
    scope.launch { collectVoiceStateMiniBar() }
    scope.launch { collectVoiceActions() }
}

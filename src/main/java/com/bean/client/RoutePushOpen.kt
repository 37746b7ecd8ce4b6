/*
 * Opens a push route, but a route needing a session with no stored token is kept pending while
 * login is shown instead.
 */
package com.bean.client

import com.bean.client.push.PushOpenRequest

internal suspend fun MainActivity.routePushOpen(request: PushOpenRequest) {
    if (!request.requiresAuthenticatedSession) {
        openPushRouteWhenMainReady(request.route)
        return
    }
    if (!sessionRepository.hasStoredToken()) {
        pendingPushOpenRequest = request
        binding.root.post { navigateGlobalToLogin() }
        return
    }

    openPushRouteWhenMainReady(request.route)
}

/*
 * Pairs a resolved route with whether following it requires an authenticated session.
 */
package com.bean.client.push

data class PushNotificationRouteDecision(
    val route: PushNotificationRoute,
    val requiresAuthenticatedSession: Boolean,
)

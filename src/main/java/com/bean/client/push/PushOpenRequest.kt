/*
 * Pairs a resolved push route with whether it needs a signed-in session.
 */
package com.bean.client.push

data class PushOpenRequest(
    val route: PushNotificationRoute,
    val requiresAuthenticatedSession: Boolean
)

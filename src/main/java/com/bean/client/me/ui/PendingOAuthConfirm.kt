/*
 * Holds a platform, message and tokens for a pending OAuth confirmation.
 */
package com.bean.client.me.ui

data class PendingOAuthConfirm(
    val platform: OAuthPlatform,
    val message: String,
    val verifyToken: String? = null,
    val bindAttemptToken: String,
)

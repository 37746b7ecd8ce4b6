/*
 * Shows each received message through the fragment's snack call, unchanged.
 */
package com.bean.client.account.ui

internal class VerifyRiskChallengeCallback(
    private val fragment: LoginFragment,
) : (String) -> Unit {
    override fun invoke(message: String) {
        fragment.snack(message)
    }
}

/*
 * Hands each message it receives unchanged to the fragment's snack call.
 */
package com.bean.client.account.ui

internal class SkipPhoneBindDismissCallback(
    private val fragment: LoginFragment,
) : (String) -> Unit {
    override fun invoke(message: String) {
        fragment.snack(message)
    }
}

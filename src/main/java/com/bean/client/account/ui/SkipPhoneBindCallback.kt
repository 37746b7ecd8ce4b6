/*
 * Shows each message it receives through the fragment's snack call.
 */
package com.bean.client.account.ui

internal class SkipPhoneBindCallback(
    private val fragment: LoginFragment,
) : (String) -> Unit {
    override fun invoke(message: String) {
        fragment.snack(message)
    }
}

/*
 * Forwards each message it receives straight to the fragment's snack call.
 */
package com.bean.client.account.ui

internal class BindPhoneCallback(
    private val fragment: LoginFragment,
) : (String) -> Unit {
    override fun invoke(message: String) {
        fragment.snack(message)
    }
}

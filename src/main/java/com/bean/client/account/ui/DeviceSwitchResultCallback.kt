/*
 * Passes each message string unchanged to the fragment's snack call.
 */
package com.bean.client.account.ui

internal class DeviceSwitchResultCallback(
    private val fragment: LoginFragment,
) : (String) -> Unit {
    override fun invoke(message: String) {
        fragment.snack(message)
    }
}

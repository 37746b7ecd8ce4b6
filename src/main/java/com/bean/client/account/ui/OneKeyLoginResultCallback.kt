/*
 * A (String) -> Unit callback that shows each message from one-key login as a snack.
 */
package com.bean.client.account.ui

internal class OneKeyLoginResultCallback(private val receiver: LoginFragment) : (String) -> Unit {
    override fun invoke(message: String) {
        receiver.snack(message)
    }
}

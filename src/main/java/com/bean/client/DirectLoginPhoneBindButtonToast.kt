/*
 * Forwards each message string to the activity's toast function through delegation.
 */
package com.bean.client

internal class DirectLoginPhoneBindButtonToast(
    private val receiver: MainActivity,
) : (String) -> Unit by receiver::toast

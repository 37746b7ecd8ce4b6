/*
 * Immutable snapshot of the phone-binding prompt and its progress; every flag starts false and the
 * countdown starts at zero.
 */
package com.bean.client.home.ui

data class HomePhoneBindingState(
    val visible: Boolean = false,
    val skipped: Boolean = false,
    val completed: Boolean = false,
    val checking: Boolean = false,
    val sendingCode: Boolean = false,
    val binding: Boolean = false,
    val countdownSeconds: Int = 0
)

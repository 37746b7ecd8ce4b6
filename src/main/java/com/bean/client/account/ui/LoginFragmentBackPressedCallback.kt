package com.bean.client.account.ui

import androidx.activity.OnBackPressedCallback

/**
 * Created enabled, so it intercepts back presses as soon as registered.
 */
class LoginFragmentBackPressedCallback internal constructor() : OnBackPressedCallback(true) {
    // Consumes back presses so they do nothing on the login screen.
    override fun handleOnBackPressed() = Unit
}

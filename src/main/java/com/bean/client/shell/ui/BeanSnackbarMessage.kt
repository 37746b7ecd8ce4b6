/*
 * Holds the message until show(), which displays it through BeanToast.
 */
package com.bean.client.shell.ui

import android.view.View

internal class BeanSnackbarMessage(
    private val anchor: View,
    private val text: CharSequence?,
    private val duration: Int
) {
    fun show() {
        BeanToast.show(anchor, text, duration)
    }
}

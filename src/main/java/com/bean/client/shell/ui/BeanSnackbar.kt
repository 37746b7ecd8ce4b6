/*
 * Offers a snackbar-style make-then-show API that is backed by BeanToast, so its durations are the
 * toast constants and the anchor only supplies a context.
 */
package com.bean.client.shell.ui

import android.view.View

internal object BeanSnackbar {
    const val LENGTH_SHORT = BeanToast.LENGTH_SHORT

    const val LENGTH_LONG = BeanToast.LENGTH_LONG

    fun make(
        anchor: View,
        resId: Int,
        duration: Int
    ): BeanSnackbarMessage = make(anchor, anchor.context.getText(resId), duration)

    fun make(
        anchor: View,
        text: CharSequence?,
        duration: Int
    ): BeanSnackbarMessage = BeanSnackbarMessage(anchor, text, duration)
}

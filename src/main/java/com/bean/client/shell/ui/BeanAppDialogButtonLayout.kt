/*
 * Two choices for how a dialog's buttons are arranged.
 */
package com.bean.client.shell.ui

enum class BeanAppDialogButtonLayout {
    HorizontalPairs,
    Vertical,
}

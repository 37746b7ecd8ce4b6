/*
 * Describes one dialog button; the click handler receives the dialog, and by default a click also
 * dismisses it.
 */
package com.bean.client.shell.ui

import android.app.Dialog

data class BeanAppDialogButton(
    val text: CharSequence,
    val role: BeanAppDialogButtonRole = BeanAppDialogButtonRole.Default,
    val enabled: Boolean = true,
    val dismissOnClick: Boolean = true,
    val onClick: (Dialog) -> Unit = {},
)

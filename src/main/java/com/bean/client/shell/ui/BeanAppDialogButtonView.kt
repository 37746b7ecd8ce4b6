/*
 * A text view used as a dialog button, dimmed while disabled.
 */
package com.bean.client.shell.ui

import android.content.Context
import android.widget.TextView

internal class BeanAppDialogButtonView(
    context: Context,
) : TextView(context) {
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Runs on every state change, so re-enabling restores full opacity.
        alpha = if (isEnabled) 1f else 0.45f
    }
}

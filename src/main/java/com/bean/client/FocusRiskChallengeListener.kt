/*
 * One-shot listener: the first time the window gains focus, it detaches itself and posts a
 * focus-and-keyboard request for the input.
 */
package com.bean.client

import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText

internal class FocusRiskChallengeListener(
    private val decorView: View,
    private val input: EditText
) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) return
        // A ViewTreeObserver that is no longer alive throws when used, hence the check.
        if (decorView.viewTreeObserver.isAlive) {
            decorView.viewTreeObserver.removeOnWindowFocusChangeListener(this)
        }
        decorView.post { focusAndConfirmKeyboard(input) }
    }
}

/*
 * One-shot window-focus listener for the risk-challenge code input. On the first focus gain it
 * unregisters itself from the decor view's tree observer, then posts a call that focuses the input
 * and confirms the keyboard; focus loss is ignored.
 */
package com.bean.client.account.ui

import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText

class FocusRiskChallengeCodeInputListener internal constructor(
    private val decorView: View,
    private val input: EditText,
) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) return
        val observer = decorView.viewTreeObserver
        // Removing a listener from an observer that is no longer alive throws, so removal happens
        // only while it is alive.
        if (observer.isAlive) {
            observer.removeOnWindowFocusChangeListener(this)
        }
        decorView.post {
            LoginFragment.focusRiskChallengeCodeInputFocusAndConfirmKeyboard(input)
        }
    }
}

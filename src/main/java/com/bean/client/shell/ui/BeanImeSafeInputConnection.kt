/*
 * Input connection wrapper that sends IME delete requests and DEL or FORWARD_DEL key-downs to the
 * selection-based delete helpers. The wrapped connection handles them only when the helpers remove
 * nothing.
 */
package com.bean.client.shell.ui

import android.view.KeyEvent
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText

internal class BeanImeSafeInputConnection(
    private val editText: EditText,
    target: InputConnection
) : InputConnectionWrapper(target, true) {

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        // The wrapped call runs only when the local delete returns false, for example with no
        // selection or nothing to delete.
        return deleteCharsAroundSelection(editText, beforeLength, afterLength) ||
        super.deleteSurroundingText(beforeLength, afterLength)
    }

    override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
        return deleteCodePointsAroundSelection(editText, beforeLength, afterLength) ||
        super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)
    }

    override fun sendKeyEvent(event: KeyEvent): Boolean {
        // Only key-down is handled locally. Key-up and other keys go straight through, so one
        // press deletes once.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    // DEL removes one code point before the cursor, or the whole selected range if
                    // there is one.
                    if (deleteCodePointsAroundSelection(editText, 1, 0)) {
                        return true
                    }
                }

                KeyEvent.KEYCODE_FORWARD_DEL -> {
                    if (deleteCodePointsAroundSelection(editText, 0, 1)) {
                        return true
                    }
                }
            }
        }
        return super.sendKeyEvent(event)
    }
}

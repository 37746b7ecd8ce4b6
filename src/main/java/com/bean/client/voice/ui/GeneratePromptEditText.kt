/*
 * A text field whose input-method connection handles delete requests itself.
 * onCreateInputConnection wraps the platform connection in PromptInputConnection. That wrapper
 * sends the surrounding-text deletes and the down events of the Delete and Forward-Delete keys to
 * the two local helpers. Each helper edits the editable and moves the cursor; only when a helper
 * returns false does the call go on to the wrapped connection. In both helpers a non-empty
 * selection is removed whole and the requested lengths are ignored.
 */
package com.bean.client.voice.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

class GeneratePromptEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // If the base class offers no connection, null is returned and no wrapper is created.
        val baseConnection = super.onCreateInputConnection(outAttrs) ?: return null
        return PromptInputConnection(baseConnection)
    }

    // Performs IME delete requests directly on the editable, falling back to the wrapped connection
    // only when nothing could be deleted locally.
    private inner class PromptInputConnection(
        target: android.view.inputmethod.InputConnection
    ) : InputConnectionWrapper(target, true) {
        /**
         * This override counts in UTF-16 chars, so it goes to deleteCharsAroundSelection; the
         * code-point override below goes to the code-point helper.
         */
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            return deleteCharsAroundSelection(beforeLength, afterLength) || super.deleteSurroundingText(
                beforeLength,
                afterLength
            )
        }

        override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
            return deleteCodePointsAroundSelection(beforeLength, afterLength) || super.deleteSurroundingTextInCodePoints(
                beforeLength,
                afterLength
            )
        }

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            // Only ACTION_DOWN deletes here, so one key press deletes once and not on both down
            // and up.
            if (event.action != KeyEvent.ACTION_DOWN) {
                return super.sendKeyEvent(event)
            }
            when (event.keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    // Backspace removes one code point before the cursor, so an emoji made of a
                    // surrogate pair goes in one step.
                    if (deleteCodePointsAroundSelection(beforeLength = 1, afterLength = 0)) {
                        return true
                    }
                }
                KeyEvent.KEYCODE_FORWARD_DEL -> {
                    if (deleteCodePointsAroundSelection(beforeLength = 0, afterLength = 1)) {
                        return true
                    }
                }
            }
            // Other keys, and deletes that removed nothing, go to the wrapped connection.
            return super.sendKeyEvent(event)
        }
    }

    /**
     * Deletes UTF-16 chars around a collapsed cursor, clamped to the text bounds. Example: cursor
     * 5, before 2, after 1 deletes [3,6) and puts the cursor at 3; these counts can split a
     * surrogate pair.
     */
    private fun deleteCharsAroundSelection(beforeLength: Int, afterLength: Int): Boolean {
        val editable = text ?: return false
        val selectionStart = selectionStart
        val selectionEnd = selectionEnd
        // A negative index means there is no cursor to delete around.
        if (selectionStart < 0 || selectionEnd < 0) {
            return false
        }
        val start = minOf(selectionStart, selectionEnd)
        val end = maxOf(selectionStart, selectionEnd)
        // An active selection takes priority; the lengths are ignored, like a normal backspace
        // over selected text.
        if (start != end) {
            editable.delete(start, end)
            setSelection(start)
            return true
        }
        val deleteStart = (start - beforeLength).coerceAtLeast(0)
        val deleteEnd = (end + afterLength).coerceAtMost(editable.length)
        // Cursor at 0 with beforeLength 1 gives an empty range; returning false lets the wrapped
        // connection handle the request.
        if (deleteStart == deleteEnd) {
            return false
        }
        editable.delete(deleteStart, deleteEnd)
        setSelection(deleteStart)
        return true
    }

    /**
     * Same flow as deleteCharsAroundSelection, but the range ends are moved by whole code points.
     */
    private fun deleteCodePointsAroundSelection(beforeLength: Int, afterLength: Int): Boolean {
        val editable = text ?: return false
        val selectionStart = selectionStart
        val selectionEnd = selectionEnd
        if (selectionStart < 0 || selectionEnd < 0) {
            return false
        }
        val start = minOf(selectionStart, selectionEnd)
        val end = maxOf(selectionStart, selectionEnd)
        if (start != end) {
            editable.delete(start, end)
            setSelection(start)
            return true
        }
        // The negated count walks backward from the cursor.
        val deleteStart = offsetByCodePointsSafely(editable, start, -beforeLength)
        val deleteEnd = offsetByCodePointsSafely(editable, end, afterLength)
        if (deleteStart == deleteEnd) {
            return false
        }
        editable.delete(deleteStart, deleteEnd)
        setSelection(deleteStart)
        return true
    }

    /**
     * Character.offsetByCodePoints throws when the walk passes either end, so the result clamps to
     * 0 or text.length; for example, offset 1 with -3 returns 0.
     */
    private fun offsetByCodePointsSafely(text: CharSequence, offset: Int, codePointOffset: Int): Int {
        return try {
            Character.offsetByCodePoints(text, offset, codePointOffset)
        } catch (_: IndexOutOfBoundsException) {
            if (codePointOffset < 0) 0 else text.length
        }
    }
}

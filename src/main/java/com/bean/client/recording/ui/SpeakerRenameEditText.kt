/*
 * Intercepts deletions from the soft keyboard and applies them directly to the view's editable
 * text. onCreateInputConnection wraps the framework connection. The wrapper sends
 * deleteSurroundingText, its code-point variant, and DEL or FORWARD_DEL key-downs to two private
 * helpers. Each helper deletes a non-empty selection whole; otherwise it deletes the requested
 * span around the caret, then collapses the cursor to the span start. The wrapped connection
 * handles the call only when a helper returns false.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

private class SpeakerRenameEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // A null framework connection is returned as null, so no custom deletion applies to that
        // view.
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        return RenameInputConnection(connection)
    }

    private inner class RenameInputConnection(
        target: InputConnection
    ) : InputConnectionWrapper(target, true) {

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // Super runs only when the helper found no text, no valid selection, or an empty span
            // to delete.
            return deleteCharsAroundSelection(beforeLength, afterLength) ||
                super.deleteSurroundingText(beforeLength, afterLength)
        }

        override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
            return deleteCodePointsAroundSelection(beforeLength, afterLength) ||
                super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)
        }

        /**
         * DEL and FORWARD_DEL key events follow the same rule as deleteSurroundingTextInCodePoints.
         * Other keys and key-up events pass through unchanged.
         */
        override fun sendKeyEvent(event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DEL -> {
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
            }
            return super.sendKeyEvent(event)
        }
    }

    /**
     * Lengths count UTF-16 chars. Example: with text "abcd", caret 2, before 1 and after 1, the
     * span is 1 to 3, so "bc" is removed, leaving "ad" with the caret at 1.
     */
    private fun deleteCharsAroundSelection(beforeLength: Int, afterLength: Int): Boolean {
        val editable = text ?: return false
        val selectionStart = selectionStart
        val selectionEnd = selectionEnd
        if (selectionStart < 0 || selectionEnd < 0) {
            return false
        }

        // The selection ends may be reversed, so they are ordered before use.
        val start = minOf(selectionStart, selectionEnd)
        val end = maxOf(selectionStart, selectionEnd)
        if (start != end) {
            editable.delete(start, end)
            setSelection(start)
            return true
        }

        // Spans past either text end are clamped. A caret at 0 with before 3 and after 0 gives an
        // empty span and returns false.
        val deleteStart = (start - beforeLength).coerceAtLeast(0)
        val deleteEnd = (end + afterLength).coerceAtMost(editable.length)
        if (deleteStart == deleteEnd) {
            return false
        }

        editable.delete(deleteStart, deleteEnd)
        setSelection(deleteStart)
        return true
    }

    /**
     * Steps whole code points, so one step across a surrogate pair removes both of its chars.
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

        val deleteStart = offsetByCodePointsSafely(editable, start, codePointOffset = -beforeLength)
        val deleteEnd = offsetByCodePointsSafely(editable, end, codePointOffset = afterLength)
        if (deleteStart == deleteEnd) {
            return false
        }

        editable.delete(deleteStart, deleteEnd)
        setSelection(deleteStart)
        return true
    }

    /**
     * Character.offsetByCodePoints throws IndexOutOfBoundsException when the walk would leave the
     * text. The catch clamps backward moves to 0 and forward moves to the length, so caret 1 moved
     * back 3 gives 0.
     */
    private fun offsetByCodePointsSafely(
        text: CharSequence,
        offset: Int,
        codePointOffset: Int
    ): Int {
        return try {
            Character.offsetByCodePoints(text, offset, codePointOffset)
        } catch (e: IndexOutOfBoundsException) {
            if (codePointOffset < 0) 0 else text.length
        }
    }
}

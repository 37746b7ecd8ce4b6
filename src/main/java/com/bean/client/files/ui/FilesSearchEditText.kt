/*
 * Wraps the keyboard's input connection so that an IME search action runs a registered listener
 * and deletions remove the whole selection first. Soft-keyboard deletes and DEL or FORWARD_DEL
 * key-downs go to two helpers. These delete the selected range, or else a span around the cursor
 * counted in chars or code points, then place the cursor at the start. When a helper returns
 * false, the wrapped connection handles the request.
 */
package com.bean.client.files.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper

import androidx.appcompat.widget.AppCompatEditText

/** Search field that clears its selected text when the soft keyboard deletes. */
internal class FilesSearchEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {
    /**
     * When null, IME search actions fall through to the default handling.
     */
    private var onImeSearchAction: (() -> Unit)? = null

    fun setOnImeSearchActionListener(listener: (() -> Unit)?) {
        onImeSearchAction = listener
    }

    /**
     * A null connection from the base class is passed on unwrapped.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        return SearchInputConnection(connection)
    }

    /**
     * Passing true marks the wrapper as mutable, so its target can be swapped later.
     */
    private inner class SearchInputConnection(target: InputConnection) :
        InputConnectionWrapper(target, true) {
        override fun performEditorAction(editorAction: Int): Boolean {
            if (editorAction == EditorInfo.IME_ACTION_SEARCH && onImeSearchAction != null) {
                // Commit any pending composition before running the search action.
                super.finishComposingText()
                onImeSearchAction?.invoke()
                return true
            }
            // Other actions, or a search with no listener, go to the wrapped connection.
            return super.performEditorAction(editorAction)
        }

        /** Deletes the selection, or the chars around the cursor. */
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean =
            deleteCharsAroundSelection(beforeLength, afterLength)
                || super.deleteSurroundingText(beforeLength, afterLength)

        /** Same as deleteSurroundingText, but counted in code points. */
        override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean =
            deleteCodePointsAroundSelection(beforeLength, afterLength)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            // Key-ups and other keys, and deletes that remove nothing, reach the wrapped
            // connection.
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (event.keyCode) {
                    // DEL removes the selection, or one code point before the cursor.
                    KeyEvent.KEYCODE_DEL -> if (deleteCodePointsAroundSelection(1, 0)) return true
                    KeyEvent.KEYCODE_FORWARD_DEL -> if (deleteCodePointsAroundSelection(0, 1)) return true
                }
            }
            return super.sendKeyEvent(event)
        }
    }

    private fun deleteCharsAroundSelection(beforeLength: Int, afterLength: Int): Boolean {
        val editable = text ?: return false
        val selectionStart = selectionStart
        val selectionEnd = selectionEnd
        // A negative selection means there is no cursor, so the request is left to the wrapped
        // connection.
        if (selectionStart < 0 || selectionEnd < 0) return false

        val start = minOf(selectionStart, selectionEnd)
        val end = maxOf(selectionStart, selectionEnd)
        // A non-empty selection is deleted whole whatever lengths were asked, e.g. selection 2..5
        // with beforeLength 1 removes chars 2..5 and puts the cursor at 2.
        if (start != end) {
            editable.delete(start, end)
            setSelection(start)
            return true
        }

        // Bounds are clamped to the text, e.g. cursor 3 with beforeLength 5 deletes from 0, and an
        // empty span returns false.
        val deleteStart = (start - beforeLength).coerceAtLeast(0)
        val deleteEnd = (end + afterLength).coerceAtMost(editable.length)
        if (deleteStart == deleteEnd) return false
        editable.delete(deleteStart, deleteEnd)
        setSelection(deleteStart)
        return true
    }

    /**
     * Lengths are counted in code points, so a surrogate pair is removed as one unit.
     */
    private fun deleteCodePointsAroundSelection(beforeLength: Int, afterLength: Int): Boolean {
        val editable = text ?: return false
        val selectionStart = selectionStart
        val selectionEnd = selectionEnd
        if (selectionStart < 0 || selectionEnd < 0) return false

        val start = minOf(selectionStart, selectionEnd)
        val end = maxOf(selectionStart, selectionEnd)
        if (start != end) {
            editable.delete(start, end)
            setSelection(start)
            return true
        }

        // A negative offset walks backwards, e.g. with a surrogate pair just before cursor 4, one
        // code point back gives 2.
        val deleteStart = offsetByCodePointsSafely(editable, start, -beforeLength)
        val deleteEnd = offsetByCodePointsSafely(editable, end, afterLength)
        if (deleteStart == deleteEnd) return false
        editable.delete(deleteStart, deleteEnd)
        setSelection(deleteStart)
        return true
    }

    /**
     * Moves an offset by code points, clamping at the text ends when the walk runs past them.
     */
    private fun offsetByCodePointsSafely(text: CharSequence, offset: Int, codePointOffset: Int): Int = try {
        Character.offsetByCodePoints(text, offset, codePointOffset)
    } catch (_: IndexOutOfBoundsException) {
        // A backward overrun clamps to 0 and a forward one to the text length, so deletes near the
        // edges still remove what exists.
        if (codePointOffset < 0) 0 else text.length
    }
}

/*
 * An EditText whose input connection is wrapped so that the IME search action goes to a listener,
 * and IME deletions are applied directly to the text around the selection. All three delete paths
 * share one rule: a non-empty selection is removed whole and the lengths are ignored. Otherwise
 * the span before and after the cursor is clamped to the text and removed. The code-point path
 * steps with Character.offsetByCodePoints so a surrogate pair is never split. When nothing could
 * be deleted, the call falls through to the wrapped connection.
 */
package com.bean.client.history.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

class HistorySearchEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    /**
     * When null, the search action is not intercepted and goes to the default editor-action
     * handling.
     */
    private var onImeSearchAction: (() -> Unit)? = null

    fun setOnImeSearchActionListener(listener: (() -> Unit)?) {
        onImeSearchAction = listener
    }

    /**
     * If the platform gives no connection, null is returned and nothing is wrapped.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        return SearchInputConnection(connection)
    }

    /**
     * Inner class so it can read the field's text, selection and listener.
     */
    private inner class SearchInputConnection(
        target: InputConnection
    ) : InputConnectionWrapper(target, true) {
        override fun performEditorAction(editorAction: Int): Boolean {
            if (editorAction == EditorInfo.IME_ACTION_SEARCH && onImeSearchAction != null) {
                // Commits any pending composition first, so the listener sees the finished text.
                super.finishComposingText()
                onImeSearchAction?.invoke()
                return true
            }
            return super.performEditorAction(editorAction)
        }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // Example: with text "abc" and the cursor at 1, a request for 2 chars before clamps to
            // 0 and removes "a", leaving the cursor at 0.
            return deleteCharsAroundSelection(beforeLength = beforeLength, afterLength = afterLength) ||
                super.deleteSurroundingText(beforeLength, afterLength)
        }

        override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
            return deleteCodePointsAroundSelection(beforeLength = beforeLength, afterLength = afterLength) ||
                super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)
        }

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            // Only key-down events are handled; each delete key removes one code point, so "a😀"
            // with the cursor at 3 loses both chars of the emoji.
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

    private fun deleteCharsAroundSelection(beforeLength: Int, afterLength: Int): Boolean {
        val text = text ?: return false
        val selectionStart = selectionStart
        val selectionEnd = selectionEnd
        if (selectionStart < 0 || selectionEnd < 0) return false

        val start = minOf(selectionStart, selectionEnd)
        val end = maxOf(selectionStart, selectionEnd)
        if (start != end) {
            text.delete(start, end)
            setSelection(start)
            return true
        }
        val deleteStart = (start - beforeLength).coerceAtLeast(0)
        val deleteEnd = (end + afterLength).coerceAtMost(text.length)
        // Returns false, so the wrapped connection handles the request when the cursor is at the
        // edge being deleted toward or both lengths are 0.
        if (deleteStart == deleteEnd) return false
        text.delete(deleteStart, deleteEnd)
        setSelection(deleteStart)
        return true
    }

    private fun deleteCodePointsAroundSelection(beforeLength: Int, afterLength: Int): Boolean {
        val text = text ?: return false
        val selectionStart = selectionStart
        val selectionEnd = selectionEnd
        if (selectionStart < 0 || selectionEnd < 0) return false

        val start = minOf(selectionStart, selectionEnd)
        val end = maxOf(selectionStart, selectionEnd)
        if (start != end) {
            text.delete(start, end)
            setSelection(start)
            return true
        }

        // beforeLength is negated so the offset walks left from the cursor.
        val deleteStart = offsetByCodePointsSafely(text, start, -beforeLength)
        val deleteEnd = offsetByCodePointsSafely(text, end, afterLength)
        if (deleteStart == deleteEnd) return false
        text.delete(deleteStart, deleteEnd)
        setSelection(deleteStart)
        return true
    }

    // Clamps to the text bounds when the offset runs past either end.
    private fun offsetByCodePointsSafely(
        text: CharSequence,
        index: Int,
        codePointOffset: Int
    ): Int {
        return try {
            Character.offsetByCodePoints(text, index, codePointOffset)
        } catch (_: IndexOutOfBoundsException) {
            if (codePointOffset < 0) 0 else text.length
        }
    }
}

/*
 * Helpers that keep an EditText focused with the keyboard shown after its text changes, and that
 * delete text around the cursor for the wrapped input connection. Deletion clamps ranges to the
 * text and reports false when nothing was removed, so the caller can fall back to the default
 * handling.
 */
@file:JvmName("BeanImeSafeEditTextKt")

package com.bean.client.shell.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

internal fun EditText.applyBeanImeMutationGuard(
    isOwnerActive: () -> Boolean = { isAttachedToWindow }
): TextWatcher {
    isFocusable = true
    isFocusableInTouchMode = true
    isCursorVisible = true
    val watcher = object : TextWatcher {
        // Focus is recorded before each change, because a change can clear focus before
        // afterTextChanged runs.
        private var hadFocusBeforeMutation = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            hadFocusBeforeMutation = hasFocus()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            if (hadFocusBeforeMutation) {
                // Restarting input here could disturb the composition in progress, so this path
                // only refocuses and shows the keyboard.
                restoreBeanImeFocus(isOwnerActive, restartInput = false)
            }
        }
    }
    addTextChangedListener(watcher)
    return watcher
}

internal fun EditText.restoreBeanImeFocus(
    isOwnerActive: () -> Boolean = { isAttachedToWindow },
    restartInput: Boolean = true
) {
    if (!isEnabled) return
    isFocusable = true
    isFocusableInTouchMode = true
    isCursorVisible = true
    // Posted so it runs after the current change and any layout it starts. The owner and
    // visibility checks run again then, because the state may have changed.
    post {
        if (!isOwnerActive() || !isAttachedToWindow || !isShown || !isEnabled) return@post
        if (!hasFocus()) requestFocus()
        val textLength = text?.length ?: 0
        val start = selectionStart
        val end = selectionEnd
        // A selection outside the current text, for example after the text got shorter, is moved
        // to the end.
        if (start !in 0..textLength || end !in 0..textLength) {
            setSelection(textLength)
        }
        val imm = context.getSystemService(InputMethodManager::class.java)
        if (restartInput) {
            @Suppress("DEPRECATION")
            imm?.restartInput(this)
        }
        imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

internal fun deleteCharsAroundSelection(
    editText: EditText,
    beforeLength: Int,
    afterLength: Int
): Boolean {
    val editable = editText.text ?: return false
    val selectionStart = editText.selectionStart
    val selectionEnd = editText.selectionEnd
    if (selectionStart < 0 || selectionEnd < 0) {
        return false
    }
    val start = minOf(selectionStart, selectionEnd)
    val end = maxOf(selectionStart, selectionEnd)
    // When a range is selected, it is deleted whatever lengths were asked for.
    if (start != end) {
        editable.delete(start, end)
        editText.setSelection(start)
        return true
    }
    // With the cursor at 2, before 5 and after 3 in "abcd", the range clamps to 0..4 and all four
    // chars go.
    val deleteStart = (start - beforeLength).coerceAtLeast(0)
    val deleteEnd = (end + afterLength).coerceAtMost(editable.length)
    if (deleteStart == deleteEnd) {
        return false
    }
    editable.delete(deleteStart, deleteEnd)
    editText.setSelection(deleteStart)
    return true
}

internal fun deleteCodePointsAroundSelection(
    editText: EditText,
    beforeLength: Int,
    afterLength: Int
): Boolean {
    val editable = editText.text ?: return false
    val selectionStart = editText.selectionStart
    val selectionEnd = editText.selectionEnd
    if (selectionStart < 0 || selectionEnd < 0) {
        return false
    }
    val start = minOf(selectionStart, selectionEnd)
    val end = maxOf(selectionStart, selectionEnd)
    if (start != end) {
        editable.delete(start, end)
        editText.setSelection(start)
        return true
    }
    // Offsets are counted in code points, so a surrogate pair is removed as one unit.
    val deleteStart = offsetByCodePointsSafely(editable, start, -beforeLength)
    val deleteEnd = offsetByCodePointsSafely(editable, end, afterLength)
    if (deleteStart == deleteEnd) {
        return false
    }
    editable.delete(deleteStart, deleteEnd)
    editText.setSelection(deleteStart)
    return true
}

private fun offsetByCodePointsSafely(text: CharSequence, index: Int, offset: Int): Int {
    return try {
        Character.offsetByCodePoints(text, index, offset)
    } catch (error: IndexOutOfBoundsException) {
        // If the count runs past either end, it clamps to 0 or to the text length, in the
        // direction of the offset.
        if (offset < 0) 0 else text.length
    }
}

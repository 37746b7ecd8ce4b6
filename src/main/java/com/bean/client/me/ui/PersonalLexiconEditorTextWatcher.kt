/*
 * Watches an editor's text and, after every edit, posts a PersonalLexiconEditorHeightUpdater to
 * the input's message queue. The fragment then recalculates the input area's height on a later
 * pass of the queue, not inside the text-change callback itself.
 */
package com.bean.client.me.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

private class PersonalLexiconEditorTextWatcher(
    private val input: EditText,
    private val fragment: PersonalLexiconFragment,
    private val inputFrame: FrameLayout,
    private val panel: LinearLayout,
    private val root: FrameLayout,
) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // 输入内容变化后重新计算输入区高度。
        input.post(PersonalLexiconEditorHeightUpdater(fragment, input, inputFrame, panel, root))
    }

}

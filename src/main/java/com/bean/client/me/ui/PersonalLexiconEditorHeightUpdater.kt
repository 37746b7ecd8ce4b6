package com.bean.client.me.ui

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * Runnable form of updatePersonalLexiconInputHeight, so it can be posted to the input's queue.
 */
internal class PersonalLexiconEditorHeightUpdater(
    private val fragment: PersonalLexiconFragment,
    private val input: EditText,
    private val inputFrame: FrameLayout,
    private val panel: LinearLayout,
    private val root: FrameLayout,
) : Runnable {
    override fun run() {
        fragment.updatePersonalLexiconInputHeight(input, inputFrame, panel, root)
    }

}

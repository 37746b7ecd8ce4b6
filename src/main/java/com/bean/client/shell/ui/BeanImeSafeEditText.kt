/*
 * EditText that wraps its IME input connection, so delete requests act on the field's own text and
 * selection.
 */
package com.bean.client.shell.ui

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText

internal class BeanImeSafeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // If the platform gives no connection, null is returned and nothing is wrapped.
        val delegate = super.onCreateInputConnection(outAttrs) ?: return null
        return BeanImeSafeInputConnection(this, delegate)
    }
}

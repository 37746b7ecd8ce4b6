/*
 * Keeps a draft ShareAccessSettings in step with a password field. After every edit, the
 * normalized text is stored in passwordValue.
 */
package com.bean.client.recording.navigation

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

internal class PasswordTextWatcher(
    private val draftSettings: RecordingShareSheet.ShareAccessSettings,
    private val clearButton: TextView,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        draftSettings.passwordValue = RecordingShareSheet.normalizedAccessPassword(s?.toString().orEmpty())
        // Visibility follows the normalized value rather than the raw text.
        clearButton.visibility = if (draftSettings.passwordValue.isEmpty()) View.GONE else View.VISIBLE
    }
}

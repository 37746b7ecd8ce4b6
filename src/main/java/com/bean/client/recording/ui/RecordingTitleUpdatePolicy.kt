/*
 * Compares the trimmed title with the trimmed current title, treating a null current title as
 * empty.
 */
package com.bean.client.recording.ui

/** Trims a new title and decides whether it should be submitted. */
internal object RecordingTitleUpdatePolicy {
    data class Validation(
        val title: String,
        val empty: Boolean,
        val unchanged: Boolean,
    ) {
        /**
         * For example, " A " against a current title of "A" is unchanged and is not submitted; "
         * " is empty.
         */
        val shouldSubmit: Boolean = !empty && !unchanged
    }

    fun validate(currentTitle: String?, rawTitle: String): Validation {
        val title = rawTitle.trim()
        return Validation(
            title = title,
            empty = title.isEmpty(),
            unchanged = title == (currentTitle ?: "").trim(),
        )
    }
}

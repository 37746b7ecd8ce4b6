/*
 * Turns a successful password check into dialog defaults. A disabled password maps to mode NONE;
 * otherwise a trimmed, upper-cased password is required, and null is returned when it is missing
 * or blank.
 */
package com.bean.client.me.ui

object MyHomepagePasswordDialogPolicy {
    fun fromEnsuredPassword(result: MyHomepagePasswordEnsureResult.Success): MyHomepagePasswordDialogDefaults? {
        val mode = result.passwordMode.normalizedPasswordModeForActions()
        val status = result.passwordStatus?.trim()?.uppercase()?.ifEmpty { null }
        // Either signal is enough, so a status of " not_enabled " becomes NOT_ENABLED after
        // trimming and upper-casing and yields NONE whatever the mode is.
        if (mode == "NONE" || status == "NOT_ENABLED") {
            return MyHomepagePasswordDialogDefaults(
                initialMode = "NONE",
                initialPassword = null,
            )
        }

        // A whitespace-only password turns into null and makes the whole result null, while " ab1
        // " becomes "AB1".
        val password = result.password
            ?.trim()
            ?.uppercase()
            ?.ifEmpty { null }
            ?: return null
        return MyHomepagePasswordDialogDefaults(
            initialMode = mode,
            initialPassword = password,
        )
    }
}

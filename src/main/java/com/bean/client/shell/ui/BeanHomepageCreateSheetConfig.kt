/*
 * Bundles the text, limits and callbacks for a homepage creation sheet into one immutable value.
 * Callers must supply the labels, a preview builder, a submit function that reports a
 * BeanHomepageCreateSheetResult through its callback, and a success handler; the remaining fields
 * have defaults.
 */
package com.bean.client.shell.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * By default a name is trimmed and lowercased, so "  Blog " becomes "blog". The default failure
 * handler copies the message into the error view and hides that view when the message is null or
 * blank.
 */
data class BeanHomepageCreateSheetConfig<T>(
    val title: CharSequence,
    val description: CharSequence,
    val inputHint: CharSequence,
    val closeContentDescription: CharSequence,
    val clearContentDescription: CharSequence,
    val previewLabel: CharSequence,
    val placeholderName: String = "homepage_name",
    val maxInputLength: Int = 64,
    val normalizeName: (String) -> String = { input -> input.trim().lowercase() },
    val previewUrl: (String) -> CharSequence,
    val liveValidationMessage: (String) -> CharSequence? = { null },
    val submitValidationMessage: (String) -> CharSequence? = { null },
    val onLocalValidationError: (Context, CharSequence) -> Unit = { _, _ -> },
    val shouldRenderPrompt: (CharSequence?) -> Boolean = { true },
    val submit: (String, (BeanHomepageCreateSheetResult<T>) -> Unit) -> Unit,
    val onSuccess: (Dialog, T) -> Unit,
    val onFailure: (Dialog, TextView, BeanHomepageCreateSheetResult.Failure) -> Unit = { _, errorView, failure ->
        errorView.text = failure.message.orEmpty()
        errorView.visibility = if (failure.message.isNullOrBlank()) View.GONE else View.VISIBLE
    },
    val panelId: Int = -1,
    val inputId: Int = -1,
    val clearId: Int = -1,
    val actionId: Int = -1,
    val promptId: (CharSequence?) -> Int = { -1 }
)

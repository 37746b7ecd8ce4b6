/*
 * Bundles the texts, options, accent color and confirm callback that configure an edit dialog into
 * one immutable value with generated equality and copy.
 */
package com.bean.client.shell.ui

internal data class BeanAppEditDialogConfig(
    val title: CharSequence,
    val initialText: CharSequence,
    val hint: CharSequence = initialText,
    val options: List<BeanAppEditDialogOption> = emptyList(),
    val cancelText: CharSequence,
    val confirmText: CharSequence,
    val clearContentDescription: CharSequence? = null,
    val closeContentDescription: CharSequence? = null,
    val accentColor: Int = -4832560,
    val onConfirm: (String, List<BeanAppEditDialogOption>) -> Boolean,
)

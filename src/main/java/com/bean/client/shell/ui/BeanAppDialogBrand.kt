/*
 * Pairs a label with an optional icon for the dialog brand header.
 */
package com.bean.client.shell.ui

import android.graphics.drawable.Drawable

internal data class BeanAppDialogBrand(
    val label: CharSequence,
    val icon: Drawable?,
)

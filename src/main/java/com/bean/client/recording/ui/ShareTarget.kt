/*
 * Holds one share option: label, optional icon, analytics name, a dismiss-on-click flag, and an
 * action taking the dialog and a container.
 */
package com.bean.client.recording.ui

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.widget.FrameLayout

private data class ShareTarget(
    val label: String,
    val icon: Drawable?,
    val analyticsTarget: String,
    val dismissOnClick: Boolean = true,
    val action: (Dialog, FrameLayout) -> Unit,
)

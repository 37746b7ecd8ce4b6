/*
 * A transparent drawable whose only size is sizePx: its intrinsic height, or its width when
 * horizontal, with the other axis zero.
 */
package com.bean.client.shell.ui

import android.graphics.drawable.ColorDrawable

internal class SpaceDivider(private val sizePx: Int, private val horizontal: Boolean = false) : ColorDrawable(0) {
    override fun getIntrinsicWidth(): Int = if (horizontal) sizePx else 0
    override fun getIntrinsicHeight(): Int = if (horizontal) 0 else sizePx
}

/*
 * A clickable text span that runs the supplied action on tap and draws its text in
 * AGREEMENT_LINK_COLOR without an underline.
 */
package com.bean.client.account.ui

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

internal class AgreementClickableSpan(
    private val onClickAction: () -> Unit,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        onClickAction()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = AGREEMENT_LINK_COLOR
        ds.isUnderlineText = false
    }
}

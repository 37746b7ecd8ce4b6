/*
 * Describes one row of social entries: its total width and each item's left margin, all in dp.
 */
package com.bean.client.account.ui

data class LoginSocialEntryLayout(
    val rowWidthDp: Int,
    val itemLeftMarginsDp: List<Int>
)

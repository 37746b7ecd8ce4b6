/*
 * Pairs a sheet layout with its pixel width, height and bottom inset.
 */
package com.bean.client.account.ui

internal data class LoginAgreementSheetMetrics(
    val layout: LoginAgreementSheetLayout,
    val widthPx: Int,
    val heightPx: Int,
    val bottomInsetPx: Int,
)

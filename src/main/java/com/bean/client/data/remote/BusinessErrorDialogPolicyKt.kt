/*
 * Header name, and its full "name: true" line, used to suppress business-error dialogs.
 */
@file:JvmName("BusinessErrorDialogPolicyKt")

package com.bean.client.data.remote

internal const val HEADER_SUPPRESS_BUSINESS_ERROR_DIALOG = "Suppress-Business-Error-Dialog"

internal const val HEADER_SUPPRESS_BUSINESS_ERROR_DIALOG_TRUE =
    "$HEADER_SUPPRESS_BUSINESS_ERROR_DIALOG: true"

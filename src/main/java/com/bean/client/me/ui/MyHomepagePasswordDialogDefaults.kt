/*
 * Holds the starting mode and optional password that MyHomepagePasswordDialogPolicy builds for the
 * password dialog.
 */
package com.bean.client.me.ui

data class MyHomepagePasswordDialogDefaults(
    val initialMode: String,
    val initialPassword: String?,
)

/*
 * Pairs a login entry mode with a SIM selection.
 */
package com.bean.client.account.ui

data class PreferredLoginEntry(
    val mode: LoginEntryMode,
    val simSelection: LoginSimSelection,
)

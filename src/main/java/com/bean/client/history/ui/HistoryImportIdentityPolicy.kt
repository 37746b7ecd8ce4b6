/*
 * Decides login steps around an import from whether a session is stored: without one, login opens
 * after file selection; with one, the catalog refreshes.
 */
package com.bean.client.history.ui

object HistoryImportIdentityPolicy {
    fun shouldOpenLoginAfterFileSelected(hasStoredLoginSession: Boolean): Boolean = !hasStoredLoginSession

    fun refreshCatalogAfterImport(hasStoredLoginSession: Boolean): Boolean = hasStoredLoginSession

    fun shouldRetryWithFreshTemporaryToken(
        responseCode: String?,
        hasStoredLoginSession: Boolean,
    ): Boolean = false
}

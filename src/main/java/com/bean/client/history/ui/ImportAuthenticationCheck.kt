/*
 * Exposes the view model's import identity preparation as a suspend Boolean call.
 */
package com.bean.client.history.ui

internal class ImportAuthenticationCheck(
    private val model: HistoryViewModel,
) {
    suspend operator fun invoke(): Boolean {
        return model.prepareImportIdentity()
    }
}

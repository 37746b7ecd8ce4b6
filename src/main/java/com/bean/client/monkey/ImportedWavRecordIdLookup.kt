/*
 * Exposes resolveImportedWavRecordId as a private suspending extension on MonkeyControlActivity.
 */
package com.bean.client.monkey

private suspend fun MonkeyControlActivity.importedWavRecordId(): String {
    return resolveImportedWavRecordId()
}

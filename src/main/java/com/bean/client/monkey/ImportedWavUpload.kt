/*
 * Private suspending extension that hands the record ID and WAV file to
 * uploadImportedWavForTranscription.
 */
package com.bean.client.monkey

import java.io.File

private suspend fun MonkeyControlActivity.startImportedWavUpload(recordId: String, wav: File) {
    uploadImportedWavForTranscription(recordId, wav)
}

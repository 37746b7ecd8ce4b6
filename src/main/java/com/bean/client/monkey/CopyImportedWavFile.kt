/*
 * Delegates to copyImportedWavToCache and returns the File it gives for the imported URI.
 */
package com.bean.client.monkey

import android.net.Uri

import java.io.File

internal fun MonkeyControlActivity.copyImportedWavFile(uri: Uri): File = copyImportedWavToCache(uri)

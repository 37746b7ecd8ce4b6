/*
 * Delegates to createRecordingAudioExport and returns the File it produces.
 */
package com.bean.client.monkey

import java.io.File

internal fun MonkeyControlActivity.exportRecordingAudioFile(): File = createRecordingAudioExport()

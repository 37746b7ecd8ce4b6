/*
 * Pairs an optional audio file with an optional error resource id.
 */
package com.bean.client.upload.api

import java.io.File

data class RecordingAudioFileResult(
    val file: File?,
    val errorRes: Int?
)

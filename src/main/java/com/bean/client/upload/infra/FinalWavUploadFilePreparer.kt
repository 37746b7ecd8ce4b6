/*
 * Turns a finished recording into an uploadable .wav file and deletes it afterwards. prepare
 * returns any file not ending in .wav.part unchanged. For a .wav.part file it checks the WAV
 * header and copies the bytes to the same name without .part, going through a temporary file. An
 * existing .wav is reused only when its length matches and it reads as WAV. cleanupAfterComplete
 * deletes the given file together with its .part or .wav counterpart.
 */
package com.bean.client.upload.infra

import java.io.File

object FinalWavUploadFilePreparer {
    fun prepare(source: File): File {
        require(source.isFile && source.length() > 0) { "Recording file missing" }
        if (!source.name.endsWith(PART_SUFFIX, ignoreCase = true)) return source
        require(WavFileInfo.isWav(source)) { "Invalid WAV part file" }
        val parent = source.parentFile ?: error("Recording file parent missing")
        // Strip only ".part" so the final file keeps its ".wav" extension.
        val finalFile = File(parent, source.name.dropLast(5))
        // A missing, truncated or invalid final file is rebuilt, while an equal-length valid one
        // is kept without copying. For rec.wav.part, the copy is written to rec.wav.wav.uploading
        // and then renamed.
        if (!finalFile.isFile || finalFile.length() != source.length() || !WavFileInfo.isWav(finalFile)) {
            val temp = File(parent, "${finalFile.name}$UPLOAD_TEMP_SUFFIX")
            try {
                source.copyTo(temp, overwrite = true)
                if (finalFile.exists() && !finalFile.delete()) error("Unable to replace final WAV")
                check(temp.renameTo(finalFile)) { "Unable to materialize final WAV" }
            } finally {
                // This also runs after a successful rename, when the temp file is already gone, so
                // it only has an effect when a step failed.
                runCatching { temp.delete() }
            }
        }
        require(finalFile.isFile && WavFileInfo.isWav(finalFile)) { "Final WAV materialization failed" }
        return finalFile
    }

    fun cleanupAfterComplete(file: File) {
        val files = linkedSetOf(file)
        when {
            file.name.endsWith(PART_SUFFIX, ignoreCase = true) -> {
                files += File(file.parentFile, file.name.dropLast(5))
            }

            file.name.endsWith(".wav", ignoreCase = true) -> {
                files += File(file.parentFile, "${file.name}.part")
            }
        }
        files.forEach { target -> runCatching { target.delete() } }
    }

    private const val PART_SUFFIX = ".wav.part"
    private const val UPLOAD_TEMP_SUFFIX = ".wav.uploading"
}

/*
 * Deletes one file and wraps any thrown error in a Result.
 */
package com.bean.client.me.ui

import java.io.File

internal class SampleFileDeleter(
    private val sampleFile: File,
) {
    fun delete(): Result<Boolean> {
        return runCatching { sampleFile.delete() }
    }
}

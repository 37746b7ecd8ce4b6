/*
 * Turns a content URI into an uploaded avatar URL: the view model builds a compressed local file,
 * the repository uploads it, and the outcome comes back as a Result rather than a thrown error.
 */
package com.bean.client.me.ui

import android.app.Application
import android.net.Uri

internal class AvatarUploadAction(
    private val model: MeViewModel,
    private val app: Application,
    private val uri: Uri,
    private val uploadName: String,
) {
    suspend fun upload(): Result<String> {
        // If the file cannot be built, the failure returns at once, so no upload starts and there
        // is no file to remove.
        val file = runCatching { model.createAvatarUploadFile(app, uri, uploadName) }
            .getOrElse { return Result.failure(it) }
        // The temporary upload file is removed whether or not the upload succeeds.
        return try {
            // getOrThrow turns a failed upload Result into an exception, which sends control to
            // the catch branch.
            val avatarUrl = model.meRepository.uploadAvatarImage(file, uploadName).getOrThrow()
            runCatching { file.delete() }
            Result.success(avatarUrl)
        } catch (throwable: Throwable) {
            runCatching { file.delete() }
            Result.failure(throwable)
        }
    }
}

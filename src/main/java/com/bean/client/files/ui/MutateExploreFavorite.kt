/*
 * Sends a favorite add or cancel for one target and then settles the favorite UI, publishes the
 * final value, and shows a toast. The in-flight flag is cleared on both success and failure.
 */
package com.bean.client.files.ui

import com.bean.client.data.remote.dto.FavoriteAddRequestDto
import com.bean.client.data.remote.dto.FavoriteCancelRequestDto
import com.bean.client.files.R
import com.bean.client.shell.ui.BeanToast
import kotlin.coroutines.cancellation.CancellationException

/**
 * Sends add or cancel, then shows the state the server reports. Any thrown exception or rejected
 * response sets the UI to the opposite of nextFavorite; cancellation is rethrown instead.
 */
internal suspend fun FileDetailActivity.mutateExploreFavoriteRequest(
    nextFavorite: Boolean,
    key: FileDetailActivity.ExploreFavoriteKey,
) {
    val result = runCatching {
        if (nextFavorite) {
            val response = deliverablesApi.addFavorite(
                FavoriteAddRequestDto(
                    targetType = key.targetType,
                    targetRefId = key.targetRefId,
                    sourceSnapshotId = fallbackSourceSnapshotId,
                ),
            )
            // "10000" is the server's success code.
            if (response.code?.trim() != "10000" && response.success != true) {
                // error throws inside runCatching, so a rejected response ends in onFailure rather
                // than reaching the success branch.
                error(
                    response.message?.trim()?.takeIf { it.isNotEmpty() }
                        ?: getString(R.string.files_favorite_add_failed)
                )
            }
            // If the response has no entity or favorite flag, the requested state true is assumed.
            response.mutationEntity()?.favorite ?: true
        } else {
            val response = deliverablesApi.cancelFavorite(
                FavoriteCancelRequestDto(
                    targetType = key.targetType,
                    targetRefId = key.targetRefId,
                ),
            )
            // A response counts as rejected only when both signals fail: code "10000" with
            // success=false, or success=true with any code, still passes.
            if (response.code?.trim() != "10000" && response.success != true) {
                error(
                    response.message?.trim()?.takeIf { it.isNotEmpty() }
                        ?: getString(R.string.files_favorite_cancel_failed)
                )
            }
            // If the response has no entity or favorite flag, the requested state false is
            // assumed.
            response.mutationEntity()?.favorite ?: false
        }
    }
    // The server value, not nextFavorite, drives the UI; for example, requesting true and
    // receiving favorite=false shows the cancelled toast.
    result.onSuccess { finalFavorite ->
        setExploreFavorite(finalFavorite, inFlight = false)
        publishExploreFavoriteResult(key, finalFavorite)
        BeanToast.show(
            this,
            if (finalFavorite) R.string.files_favorite_added
            else R.string.files_favorite_cancelled,
        )
    }.onFailure {
        // Rethrowing stops a cancelled coroutine from reverting the UI and showing a failure
        // toast.
        if (it is CancellationException) throw it
        // Reverting to the opposite of the request assumes that opposite was the state before the
        // change was attempted.
        setExploreFavorite(!nextFavorite, inFlight = false)
        BeanToast.show(
            this,
            if (nextFavorite) R.string.files_favorite_add_failed
            else R.string.files_favorite_cancel_failed,
        )
    }
}

/*
 * Sends a favorite add or cancel request for one explore asset, then writes the outcome to the
 * favorite state and a user-facing message.
 */
package com.bean.client.files.ui

import com.bean.client.deliverables.FileDeliverableRow
import com.bean.client.files.R
import kotlinx.coroutines.flow.update

internal suspend fun FilesViewModel.applyExploreFavoriteToggle(
    nextFavorite: Boolean,
    key: ExploreFavoriteKey,
    row: FileDeliverableRow,
) {
    val result = if (nextFavorite) {
        // Only adding passes the snapshot ID of the row's selected explore asset, which may be
        // null; cancelling needs only the key.
        deliverablesRepository.addFavorite(
            key.targetType,
            key.targetRefId,
            row.item.selectedExploreAsset?.sourceSnapshotId,
        )
    } else {
        deliverablesRepository.cancelFavorite(
            key.targetType,
            key.targetRefId,
        )
    }
    result.fold(
        onSuccess = { mutation ->
            updateExploreFavorite(
                ExploreFavoriteKey(mutation.targetType, mutation.targetRefId),
                mutation.favorite,
            )
            _state.update {
                it.copy(
                    deleteError = appContext.getString(
                        if (mutation.favorite) R.string.files_favorite_added else R.string.files_favorite_cancelled,
                    ),
                )
            }
        },
        onFailure = {
            updateExploreFavorite(key, !nextFavorite)
            _state.update {
                it.copy(
                    deleteError = appContext.getString(
                        if (nextFavorite) R.string.files_favorite_add_failed else R.string.files_favorite_cancel_failed,
                    ),
                )
            }
        },
    )
}

/*
 * Request body naming one recycle-bin object, by type and id, to restore.
 */
package com.bean.client.data.remote.dto

data class RecycleBinRestoreRequestDto(
    val objectType: String,
    val objectId: String,
)

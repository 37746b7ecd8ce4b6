/*
 * Request body naming one recycle-bin object, by type and id, to purge; confirm defaults to true.
 */
package com.bean.client.data.remote.dto

data class RecycleBinPurgeRequestDto(
    val objectType: String,
    val objectId: String,
    val confirm: Boolean = true,
)

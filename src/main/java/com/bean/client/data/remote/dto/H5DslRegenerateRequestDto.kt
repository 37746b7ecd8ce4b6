/*
 * Request body naming a record and the page chosen for regeneration.
 */
package com.bean.client.data.remote.dto

data class H5DslRegenerateRequestDto(
    val recordId: String,
    val selectedPageId: Long,
)

/*
 * Request body for one recycle-bin page; objectType stays null unless the caller sets it.
 */
package com.bean.client.data.remote.dto

data class RecycleBinPageRequestDto(
    val pageNum: Int,
    val pageSize: Int,
    val objectType: String? = null,
)

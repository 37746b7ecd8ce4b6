/*
 * Two defaulted fields: objectType starts null and confirm starts true.
 */
package com.bean.client.data.remote.dto

data class RecycleBinClearRequestDto(
    val objectType: String? = null,
    val confirm: Boolean = true,
)

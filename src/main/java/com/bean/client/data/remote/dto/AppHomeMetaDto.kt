/*
 * Wraps one optional background image in a metadata record.
 */
package com.bean.client.data.remote.dto

data class AppHomeMetaDto(
    val backgroundImage: AppHomeImageDto?
)

/*
 * Carries one favorite change: target type, target reference id and new favorite state.
 */
package com.bean.client.files.domain

data class FilesFavoriteMutation(
    val targetType: String,
    val targetRefId: String,
    val favorite: Boolean,
)

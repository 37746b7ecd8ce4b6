/*
 * Value key: instances with equal target type and id are equal and hash alike.
 */
package com.bean.client.files.ui

internal data class ExploreFavoriteKey(
    val targetType: String,
    val targetRefId: String,
)
